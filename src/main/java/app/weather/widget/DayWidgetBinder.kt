/*
 * Turns a JSON object into the content of a day widget's RemoteViews. A WidgetItemFormatter
 * created for the call parses the object into an item. The same formatter then gives resources,
 * labels, a number pattern and a date category. The category chooses which of the two stored sums
 * reach the today and yesterday slots. The primary colour is applied last to the labels and
 * values, and no state is kept between binds.
 */
package app.weather.widget

import android.content.Context
import android.widget.RemoteViews
import java.util.Locale
import org.json.JSONObject

object DayWidgetBinder {

    /**
     * Only delegates to fillViews.
     */
    fun bindViews(views: RemoteViews, context: Context, obj: JSONObject) {
        fillViews(views, context, obj)
    }

    fun fillViews(views: RemoteViews, context: Context, obj: JSONObject) {
        // The formatter is local to this call, so nothing from an earlier bind can leak into this
        // one.
        val formatter = WidgetItemFormatter()

        val widgetItem = formatter.parseItem(obj)

        // colorNum null is treated as 0 for both the background and the indicator resource.
        views.setInt(WidgetIds.background, "setBackgroundResource", formatter.backgroundFor(widgetItem.colorNum ?: 0))
        views.setInt(WidgetIds.colorIndicator, "setBackgroundResource", formatter.colorFor(widgetItem.colorNum ?: 0))
        views.setTextColor(WidgetIds.accentText, widgetItem.colorSecond)
        views.setTextViewText(WidgetIds.titleText, widgetItem.title)
        views.setTextColor(WidgetIds.titleText, widgetItem.colorPrimary)
        views.setTextViewText(WidgetIds.primaryLabelText, formatter.primaryLabel(widgetItem))
        views.setTextViewText(WidgetIds.secondaryLabelText, formatter.secondaryLabel(widgetItem))

        // locale 기반 날짜 라벨
        val locale = context.resources.configuration.locales.get(0)
        // The fixed Korean label strings apply only when the first locale equals ko_KR or plain
        // ko. Every other locale leaves the two labels untouched here.
        if (locale == Locale.KOREA || locale == Locale.KOREAN) {
            views.setTextViewText(WidgetIds.todayLabel, "\uc624\ub298")
            views.setTextViewText(WidgetIds.yesterdayLabel, "\uc5b4\uc81c")
        }

        // 날짜 분류 + 숫자 바인딩
        if (widgetItem.todaySum != null && widgetItem.yesterdaySum != null) {
            // isDouble must be exactly true for the decimal branch; null or false prints the
            // integer sums.
            if (widgetItem.isDouble == true) {
                // 패턴은 formatter가 미리 결정
                val (decName, numberPattern) = formatter.formatPattern(widgetItem.decimalNum ?: 1)
                // DateCategory도 formatter에서 계산
                val category = formatter.classifyDate(widgetItem)

                // decimalNum was defaulted to 1 before formatPattern, so a missing value still
                // yields a pattern and a decName.
                when (category) {
                    DateCategory.TODAY -> {
                        // String.format uses the widget's first locale, so grouping and decimal
                        // marks follow the device language rather than a fixed format.
                        views.setTextViewText(
                            WidgetIds.todayValue,
                            String.format(locale, numberPattern, widgetItem.todaySumDouble)
                        )
                        views.setTextViewText(
                            WidgetIds.yesterdayValue,
                            String.format(locale, numberPattern, widgetItem.yesterdaySumDouble)
                        )
                    }
                    // For a YESTERDAY item, the today slot gets decName and the stored today sum
                    // is shown as yesterday's value. yesterdaySumDouble is dropped.
                    DateCategory.YESTERDAY -> {
                        views.setTextViewText(WidgetIds.todayValue, decName)
                        views.setTextViewText(
                            WidgetIds.yesterdayValue,
                            String.format(locale, numberPattern, widgetItem.todaySumDouble)
                        )
                    }
                    else -> {
                        // For every remaining category, no sum is shown and both slots carry
                        // decName.
                        views.setTextViewText(WidgetIds.todayValue, decName)
                        views.setTextViewText(WidgetIds.yesterdayValue, decName)
                    }
                }
            } else {
                val category = formatter.classifyDate(widgetItem)
                when (category) {
                    DateCategory.TODAY -> {
                        // Without a pattern, the sums appear exactly as their toString gives them.
                        views.setTextViewText(WidgetIds.todayValue, widgetItem.todaySum.toString())
                        views.setTextViewText(WidgetIds.yesterdayValue, widgetItem.yesterdaySum.toString())
                    }
                    DateCategory.YESTERDAY -> {
                        // The integer YESTERDAY case also shifts todaySum into the yesterday slot,
                        // showing "0" for today.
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
            // If either sum is null, both slots show a dash and the category is never computed.
            views.setTextViewText(WidgetIds.todayValue, "-")
            views.setTextViewText(WidgetIds.yesterdayValue, "-")
        }

        // Coloured after the text is set, so the primary colour holds on every path, including the
        // dash case.
        views.setTextColor(WidgetIds.todayLabel, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayLabel, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.todayValue, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayValue, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.primaryLabelText, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.secondaryLabelText, widgetItem.colorPrimary)
    }
}
