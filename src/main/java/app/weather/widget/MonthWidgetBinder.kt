/*
 * Binds a month widget. It parses a JSON object through a per-call WidgetItemFormatter and writes
 * the resulting item into RemoteViews. The formatter supplies background and indicator resources,
 * both labels, a number pattern and a date category. The category controls which stored sum lands
 * in the today and yesterday slots. After all text is written, one primary colour is applied to
 * the labels and values; nothing is stored between calls.
 */
package app.weather.widget

import android.content.Context
import android.widget.RemoteViews
import java.util.Locale
import org.json.JSONObject

object MonthWidgetBinder {

    /**
     * A thin wrapper around fillViews with identical behaviour.
     */
    fun bindViews(views: RemoteViews, context: Context, obj: JSONObject) {
        fillViews(views, context, obj)
    }

    fun fillViews(views: RemoteViews, context: Context, obj: JSONObject) {
        // The formatter is built per call, so every bind starts without state.
        val formatter = WidgetItemFormatter()

        val widgetItem = formatter.parseItem(obj)

        // When colorNum is absent, 0 is passed, so the background and the indicator both take the
        // formatter's resources for 0.
        views.setInt(WidgetIds.background, "setBackgroundResource", formatter.backgroundFor(widgetItem.colorNum ?: 0))
        views.setInt(WidgetIds.colorIndicator, "setBackgroundResource", formatter.colorFor(widgetItem.colorNum ?: 0))
        views.setTextColor(WidgetIds.accentText, widgetItem.colorSecond)
        views.setTextViewText(WidgetIds.titleText, widgetItem.title)
        views.setTextColor(WidgetIds.titleText, widgetItem.colorPrimary)

        // The two descriptive labels come entirely from the formatter, from the parsed item.
        views.setTextViewText(WidgetIds.primaryLabelText, formatter.primaryLabel(widgetItem))
        views.setTextViewText(WidgetIds.secondaryLabelText, formatter.secondaryLabel(widgetItem))

        // locale 기반 라벨
        val locale = context.resources.configuration.locales.get(0)
        // Only an exact match with ko_KR or plain ko sets the fixed Korean label strings; any
        // other locale does not set them here.
        if (locale == Locale.KOREA || locale == Locale.KOREAN) {
            views.setTextViewText(WidgetIds.todayLabel, "\uc624\ub298")
            views.setTextViewText(WidgetIds.yesterdayLabel, "\uc5b4\uc81c")
        }

        // 날짜 분류 + 숫자 바인딩
        if (widgetItem.todaySum != null && widgetItem.yesterdaySum != null) {
            // Decimal output needs isDouble to be true; null falls to the integer branch.
            if (widgetItem.isDouble == true) {
                // 패턴은 formatter가 미리 결정
                val (decName, pattern) = formatter.formatPattern(widgetItem.decimalNum ?: 1)
                // The category is computed after the pattern, and only once both sums are known to
                // be non-null.
                val category = formatter.classifyDate(widgetItem)

                when (category) {
                    DateCategory.TODAY -> {
                        // pattern is applied with the first configured locale, so the decimal mark
                        // follows the device locale.
                        views.setTextViewText(
                            WidgetIds.todayValue,
                            String.format(locale, pattern, widgetItem.todaySumDouble)
                        )
                        views.setTextViewText(
                            WidgetIds.yesterdayValue,
                            String.format(locale, pattern, widgetItem.yesterdaySumDouble)
                        )
                    }
                    // In this case, today shows decName and the stored today sum is displayed as
                    // yesterday's value.
                    DateCategory.YESTERDAY -> {
                        views.setTextViewText(WidgetIds.todayValue, decName)
                        views.setTextViewText(
                            WidgetIds.yesterdayValue,
                            String.format(locale, pattern, widgetItem.todaySumDouble)
                        )
                    }
                    else -> {
                        // Any other category shows decName in both slots and hides both sums.
                        views.setTextViewText(WidgetIds.todayValue, decName)
                        views.setTextViewText(WidgetIds.yesterdayValue, decName)
                    }
                }
            } else {
                val category = formatter.classifyDate(widgetItem)
                when (category) {
                    DateCategory.TODAY -> {
                        // The integer path prints the raw toString of each sum.
                        views.setTextViewText(WidgetIds.todayValue, widgetItem.todaySum.toString())
                        views.setTextViewText(WidgetIds.yesterdayValue, widgetItem.yesterdaySum.toString())
                    }
                    DateCategory.YESTERDAY -> {
                        // As in the decimal branch, todaySum moves to the yesterday slot; here
                        // today reads "0".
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
            // A null in either sum gives a dash in both slots.
            views.setTextViewText(WidgetIds.todayValue, "-")
            views.setTextViewText(WidgetIds.yesterdayValue, "-")
        }

        // Applied last, so the labels and values share colorPrimary on every branch.
        views.setTextColor(WidgetIds.todayLabel, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayLabel, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.todayValue, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayValue, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.primaryLabelText, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.secondaryLabelText, widgetItem.colorPrimary)
    }
}
