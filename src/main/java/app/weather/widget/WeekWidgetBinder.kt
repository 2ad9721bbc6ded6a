/*
 * Renders one JSON object into a week widget's RemoteViews. It parses the object into an item with
 * a WidgetItemFormatter created on each call. The formatter's results set the background, the
 * indicator, two labels and the pair of today/yesterday values. A date category from the formatter
 * chooses whether the values show the stored sums, a shifted sum, or placeholders. All text is
 * written before the primary colour is applied to the labels and values, and the object holds no
 * fields.
 */
package app.weather.widget

import android.content.Context
import android.widget.RemoteViews
import java.util.Locale
import org.json.JSONObject

/**
 * Week RemoteViews 바인딩: JSON 파싱 → 데이터 채움.
 */
object WeekWidgetBinder {

    /**
     * Delegates unchanged to fillViews.
     */
    fun bindViews(views: RemoteViews, context: Context, obj: JSONObject) {
        fillViews(views, context, obj)
    }

    fun fillViews(views: RemoteViews, context: Context, obj: JSONObject) {
        // A fresh formatter on each call keeps binds independent of one another.
        val formatter = WidgetItemFormatter()

        val widgetItem = formatter.parseItem(obj)

        // A null colorNum becomes 0, so the resources for 0 are used for both the background and
        // the indicator.
        views.setInt(WidgetIds.background, "setBackgroundResource", formatter.backgroundFor(widgetItem.colorNum ?: 0))
        views.setInt(WidgetIds.colorIndicator, "setBackgroundResource", formatter.colorFor(widgetItem.colorNum ?: 0))
        views.setTextColor(WidgetIds.accentText, widgetItem.colorSecond)
        views.setTextViewText(WidgetIds.titleText, widgetItem.title)
        views.setTextColor(WidgetIds.titleText, widgetItem.colorPrimary)
        views.setTextViewText(WidgetIds.primaryLabelText, formatter.primaryLabel(widgetItem))
        views.setTextViewText(WidgetIds.secondaryLabelText, formatter.secondaryLabel(widgetItem))

        // locale 기반 날짜 라벨
        val locale = context.resources.configuration.locales.get(0)
        // The comparison is exact equality with ko_KR or plain ko; a Korean locale carrying a
        // script or variant does not match and keeps the labels unset.
        if (locale == Locale.KOREA || locale == Locale.KOREAN) {
            views.setTextViewText(WidgetIds.todayLabel, "\uc624\ub298")
            views.setTextViewText(WidgetIds.yesterdayLabel, "\uc5b4\uc81c")
        }

        // 날짜 분류 + 숫자 바인딩
        if (widgetItem.todaySum != null && widgetItem.yesterdaySum != null) {
            // Only isDouble == true selects the decimal branch; a null flag is handled like false.
            if (widgetItem.isDouble == true) {
                // 패턴은 formatter가 미리 결정
                val (decName, numberPattern) = formatter.formatPattern(widgetItem.decimalNum ?: 1)
                // DateCategory도 formatter에서 계산
                val category = formatter.classifyDate(widgetItem)

                // decimalNum defaulted to 1 above, so formatPattern always receives a number.
                when (category) {
                    DateCategory.TODAY -> {
                        // Because the first configured locale is passed to String.format, a
                        // comma-decimal locale turns 1.5 into "1,5" under a one-decimal pattern.
                        views.setTextViewText(
                            WidgetIds.todayValue,
                            String.format(locale, numberPattern, widgetItem.todaySumDouble)
                        )
                        views.setTextViewText(
                            WidgetIds.yesterdayValue,
                            String.format(locale, numberPattern, widgetItem.yesterdaySumDouble)
                        )
                    }
                    // The stored today sum is shown in the yesterday slot and today shows decName.
                    // For example, todaySumDouble 3.0 appears under yesterday.
                    DateCategory.YESTERDAY -> {
                        views.setTextViewText(WidgetIds.todayValue, decName)
                        views.setTextViewText(
                            WidgetIds.yesterdayValue,
                            String.format(locale, numberPattern, widgetItem.todaySumDouble)
                        )
                    }
                    else -> {
                        // Categories other than TODAY and YESTERDAY show decName twice.
                        views.setTextViewText(WidgetIds.todayValue, decName)
                        views.setTextViewText(WidgetIds.yesterdayValue, decName)
                    }
                }
            } else {
                val category = formatter.classifyDate(widgetItem)
                when (category) {
                    DateCategory.TODAY -> {
                        // toString is used directly, so no locale formatting applies to the
                        // integer values.
                        views.setTextViewText(WidgetIds.todayValue, widgetItem.todaySum.toString())
                        views.setTextViewText(WidgetIds.yesterdayValue, widgetItem.yesterdaySum.toString())
                    }
                    DateCategory.YESTERDAY -> {
                        // Same shift as the decimal YESTERDAY case, with "0" shown for today.
                        views.setTextViewText(WidgetIds.todayValue, "0")
                        views.setTextViewText(WidgetIds.yesterdayValue, widgetItem.todaySum.toString())
                    }
                    else -> {
                        views.setTextViewText(WidgetIds.todayValue, "0")
                        views.setTextViewText(WidgetIds.yesterdayValue, "0")
                    }
                }
            }
        } else {
            // Taken when either sum is null; the category is not consulted.
            views.setTextViewText(WidgetIds.todayValue, "-")
            views.setTextViewText(WidgetIds.yesterdayValue, "-")
        }

        // Run after every text write, so all branches end with colorPrimary on these views.
        views.setTextColor(WidgetIds.todayLabel, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayLabel, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.todayValue, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayValue, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.primaryLabelText, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.secondaryLabelText, widgetItem.colorPrimary)
    }
}
