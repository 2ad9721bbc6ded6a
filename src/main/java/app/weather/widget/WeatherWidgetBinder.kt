/*
 * Fills a RemoteViews from a JSON payload: bindViews parses an item through a WidgetItemFormatter,
 * sets the background and icon resources, the title and label texts, the today and yesterday
 * values, and then the text colors. The value cells depend on three checks in order: both sums
 * present, the decimal flag, and the date category. bind only forwards to bindViews.
 */
package app.weather.widget

import android.content.Context
import android.widget.RemoteViews
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

// 현재 위젯 xml 구성
object WeatherWidgetBinder {

    /**
     * Parsing runs before any view call, so a JSONException reaches the caller with the views
     * untouched.
     */
    @Throws(JSONException::class)
    fun bind(views: RemoteViews, context: Context, json: JSONObject) {
        bindViews(views, context, json)
    }

    @Throws(JSONException::class)
    fun bindViews(views: RemoteViews, context: Context, json: JSONObject) {
        // A null colorNum falls back to 0 for both the background and the icon resource chosen
        // below.
        val shared = WidgetItemFormatter()

        // 위젯 아이템 파싱
        val item = shared.parseItem(json)

        // 백그라운드 색상 주입
        views.setInt(WidgetIds.widgetBackground, "setBackgroundResource", shared.backgroundFor(item.colorNum ?: 0))

        // 아이콘 배경 주입
        views.setInt(WidgetIds.iconView, "setBackgroundResource", shared.colorFor(item.colorNum ?: 0))

        // 보조 텍스트 색상 주입
        views.setTextColor(WidgetIds.secondaryText, item.colorSecond)

        // 위젯타이틀 값 주입
        views.setTextViewText(WidgetIds.widgetTitle, item.title)
        views.setTextColor(WidgetIds.widgetTitle, item.colorPrimary)

        // 지표 값 주입
        views.setTextViewText(WidgetIds.primaryLabel, shared.primaryLabel(item))
        views.setTextViewText(WidgetIds.secondaryLabel, shared.secondaryLabel(item))

        // 날짜 표시 주입
        val lang = context.resources.configuration.locales.get(0)
        // Locale equality is exact, so only ko_KR and plain ko match; for any other locale the day
        // titles are not set here.
        if (lang == Locale.KOREA || lang == Locale.KOREAN) {
            views.setTextViewText(WidgetIds.todayTitle, "오늘")
            views.setTextViewText(WidgetIds.yesterdayTitle, "어제")
        }

        // 전체 값 주입
        val hasTotal = item.todaySum != null && item.yesterdaySum != null
        // Both integer sums must be non-null, otherwise both cells show "-" rather than a partial
        // pair.
        if (hasTotal) {
            // 소수점 이하의 값일때
            if (item.isDouble == true) {
                // A null decimalNum falls back to 1; the first element of the pair stands in for
                // zero values and the second is the format pattern.
                val pattern = shared.formatPattern(item.decimalNum ?: 1)
                val zeroString = pattern.first
                val patternString = pattern.second
                // 날짜 체크
                when (shared.classifyDate(item)) {
                    DateCategory.TODAY -> {
                        // Formatting uses the device's first locale, so its decimal separator
                        // appears in the output.
                        views.setTextViewText(WidgetIds.todayValue, String.format(lang, patternString, item.todaySumDouble))
                        views.setTextViewText(WidgetIds.yesterdayValue, String.format(lang, patternString, item.yesterdaySumDouble))
                    }
                    // The item's today total moves into the yesterday cell while today shows the
                    // zero text; e.g. todaySumDouble 3.5 appears under yesterday.
                    DateCategory.YESTERDAY -> {
                        views.setTextViewText(WidgetIds.todayValue, zeroString)
                        views.setTextViewText(WidgetIds.yesterdayValue, String.format(lang, patternString, item.todaySumDouble))
                    }
                    else -> {
                        // Any other category shows the zero text in both cells even though both
                        // sums exist.
                        views.setTextViewText(WidgetIds.todayValue, zeroString)
                        views.setTextViewText(WidgetIds.yesterdayValue, zeroString)
                    }
                }
            } else {
                // 날짜 체크
                when (shared.classifyDate(item)) {
                    // A null or false isDouble lands here, and sums are printed raw without locale
                    // formatting; e.g. 12 and 8 show as "12" and "8".
                    DateCategory.TODAY -> {
                        views.setTextViewText(WidgetIds.todayValue, item.todaySum.toString())
                        views.setTextViewText(WidgetIds.yesterdayValue, item.yesterdaySum.toString())
                    }
                    DateCategory.YESTERDAY -> {
                        views.setTextViewText(WidgetIds.todayValue, "0")
                        views.setTextViewText(WidgetIds.yesterdayValue, item.todaySum.toString())
                    }
                    else -> {
                        views.setTextViewText(WidgetIds.todayValue, "0")
                        views.setTextViewText(WidgetIds.yesterdayValue, "0")
                    }
                }
            }
        } else {
            views.setTextViewText(WidgetIds.todayValue, "-")
            views.setTextViewText(WidgetIds.yesterdayValue, "-")
        }

        // 날짜 색상 주입
        views.setTextColor(WidgetIds.todayTitle, item.colorPrimary)
        // Colors are set after every text branch, so placeholders use colorPrimary too; only
        // secondaryText takes colorSecond.
        views.setTextColor(WidgetIds.yesterdayTitle, item.colorPrimary)

        // 전체 색상 주입
        views.setTextColor(WidgetIds.todayValue, item.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayValue, item.colorPrimary)

        // 지표 색상 주입
        views.setTextColor(WidgetIds.primaryLabel, item.colorPrimary)
        views.setTextColor(WidgetIds.secondaryLabel, item.colorPrimary)
    }
}
