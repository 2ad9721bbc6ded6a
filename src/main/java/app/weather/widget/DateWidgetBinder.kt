/*
 * Fills a widget's RemoteViews from one JSON object. A new WidgetItemFormatter parses the object
 * into an item, then supplies the background and indicator resources, the two labels, a number
 * pattern and a date category. Together these decide what each view shows. Nothing survives
 * between calls, because the formatter and the item live only inside fillViews. Text is written
 * first, and the primary colour is applied at the end to the labels and values, so every branch
 * ends with the same colouring.
 */
package app.weather.widget

import android.content.Context
import android.widget.RemoteViews
import java.util.Locale
import org.json.JSONObject

/**
 * DateWidget RemoteViews 바인딩: JSON 파싱 → 데이터 채움.
 */
object DateWidgetBinder {

    /**
     * Forwards straight to fillViews; calling either one gives the same result.
     */
    fun bindViews(views: RemoteViews, context: Context, obj: JSONObject) {
        fillViews(views, context, obj)
    }

    fun fillViews(views: RemoteViews, context: Context, obj: JSONObject) {
        // A new formatter is made on each bind, so repeated or parallel binds share no parsing
        // state.
        val formatter = WidgetItemFormatter()

        val widgetItem = formatter.parseItem(obj)

        // A missing colorNum falls back to 0, so both the background and the indicator use the
        // formatter's choice for 0.
        views.setInt(WidgetIds.background, "setBackgroundResource", formatter.backgroundFor(widgetItem.colorNum ?: 0))
        views.setInt(WidgetIds.colorIndicator, "setBackgroundResource", formatter.colorFor(widgetItem.colorNum ?: 0))
        views.setTextColor(WidgetIds.accentText, widgetItem.colorSecond)
        views.setTextViewText(WidgetIds.titleText, widgetItem.title)
        views.setTextColor(WidgetIds.titleText, widgetItem.colorPrimary)
        views.setTextViewText(WidgetIds.primaryLabelText, formatter.primaryLabel(widgetItem))
        views.setTextViewText(WidgetIds.secondaryLabelText, formatter.secondaryLabel(widgetItem))

        // locale 기반 날짜 라벨
        val locale = context.resources.configuration.locales.get(0)
        // Only a locale equal to ko_KR or to plain ko swaps in the fixed Korean strings. Any other
        // locale, including one that adds a script or variant, leaves these two labels unset here.
        if (locale == Locale.KOREA || locale == Locale.KOREAN) {
            views.setTextViewText(WidgetIds.todayLabel, "\uc624\ub298")
            views.setTextViewText(WidgetIds.yesterdayLabel, "\uc5b4\uc81c")
        }

        // 날짜 분류 + 숫자 바인딩
        if (widgetItem.todaySum != null && widgetItem.yesterdaySum != null) {
            // A null isDouble counts as false and takes the integer branch.
            if (widgetItem.isDouble == true) {
                // 패턴은 formatter가 미리 결정
                val (decName, numberPattern) = formatter.formatPattern(widgetItem.decimalNum ?: 1)
                // DateCategory도 formatter에서 계산
                val category = formatter.classifyDate(widgetItem)

                // A null decimalNum reached formatPattern as 1. The category decides which stored
                // sum goes into which slot.
                when (category) {
                    DateCategory.TODAY -> {
                        // The numbers are formatted with the first configured locale, so the
                        // decimal separator follows it. For example, a pattern such as %.1f would
                        // print 2.5 as "2,5" under a comma-decimal locale.
                        views.setTextViewText(
                            WidgetIds.todayValue,
                            String.format(locale, numberPattern, widgetItem.todaySumDouble)
                        )
                        views.setTextViewText(
                            WidgetIds.yesterdayValue,
                            String.format(locale, numberPattern, widgetItem.yesterdaySumDouble)
                        )
                    }
                    // Here the stored today sum moves into the yesterday slot and today shows
                    // decName. For example, a todaySumDouble of 4.0 appears under yesterday, while
                    // yesterdaySumDouble is not shown.
                    DateCategory.YESTERDAY -> {
                        views.setTextViewText(WidgetIds.todayValue, decName)
                        views.setTextViewText(
                            WidgetIds.yesterdayValue,
                            String.format(locale, numberPattern, widgetItem.todaySumDouble)
                        )
                    }
                    else -> {
                        // Any category other than TODAY or YESTERDAY shows decName in both slots.
                        views.setTextViewText(WidgetIds.todayValue, decName)
                        views.setTextViewText(WidgetIds.yesterdayValue, decName)
                    }
                }
            } else {
                val category = formatter.classifyDate(widgetItem)
                when (category) {
                    DateCategory.TODAY -> {
                        // The integer sums are written through toString, with no pattern or locale
                        // applied.
                        views.setTextViewText(WidgetIds.todayValue, widgetItem.todaySum.toString())
                        views.setTextViewText(WidgetIds.yesterdayValue, widgetItem.yesterdaySum.toString())
                    }
                    DateCategory.YESTERDAY -> {
                        // This mirrors the decimal YESTERDAY case, with a literal "0" in place of
                        // decName.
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
            // This runs when either sum is null; both slots then show a dash, even if the other
            // sum is present.
            views.setTextViewText(WidgetIds.todayValue, "-")
            views.setTextViewText(WidgetIds.yesterdayValue, "-")
        }

        // Colours are set after all text, so they cover the locale labels and whatever values the
        // branches wrote. colorSecond is used only for accentText.
        views.setTextColor(WidgetIds.todayLabel, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayLabel, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.todayValue, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayValue, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.primaryLabelText, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.secondaryLabelText, widgetItem.colorPrimary)
    }
}
