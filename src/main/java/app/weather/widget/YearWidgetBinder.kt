/*
 * Writes a year widget's content into RemoteViews from one JSON object. A WidgetItemFormatter made
 * inside the call parses the object and then provides resources, labels, a number pattern and a
 * date category. The category decides whether the today and yesterday slots hold both sums, a
 * shifted today sum, or placeholders. The primary colour is set last on the labels and values, and
 * nothing carries over to the next bind.
 */
package app.weather.widget

import android.content.Context
import android.widget.RemoteViews
import java.util.Locale
import org.json.JSONObject

/**
 * Year RemoteViews 바인딩: JSON 파싱 → 데이터 채움.
 */
object YearWidgetBinder {

    /**
     * Exists only to call fillViews.
     */
    fun bindViews(views: RemoteViews, context: Context, obj: JSONObject) {
        fillViews(views, context, obj)
    }

    fun fillViews(views: RemoteViews, context: Context, obj: JSONObject) {
        // The formatter is per call, so no earlier bind influences this one.
        val formatter = WidgetItemFormatter()

        val widgetItem = formatter.parseItem(obj)

        // A missing colorNum is replaced by 0 before both resources are looked up.
        views.setInt(WidgetIds.background, "setBackgroundResource", formatter.backgroundFor(widgetItem.colorNum ?: 0))
        views.setInt(WidgetIds.colorIndicator, "setBackgroundResource", formatter.colorFor(widgetItem.colorNum ?: 0))
        views.setTextColor(WidgetIds.accentText, widgetItem.colorSecond)
        views.setTextViewText(WidgetIds.titleText, widgetItem.title)
        views.setTextColor(WidgetIds.titleText, widgetItem.colorPrimary)
        views.setTextViewText(WidgetIds.primaryLabelText, formatter.primaryLabel(widgetItem))
        views.setTextViewText(WidgetIds.secondaryLabelText, formatter.secondaryLabel(widgetItem))

        // locale 기반 날짜 라벨
        val locale = context.resources.configuration.locales.get(0)
        // The two date labels change only for a locale equal to ko_KR or plain ko; other locales
        // do not set them in this method.
        if (locale == Locale.KOREA || locale == Locale.KOREAN) {
            views.setTextViewText(WidgetIds.todayLabel, "\uc624\ub298")
            views.setTextViewText(WidgetIds.yesterdayLabel, "\uc5b4\uc81c")
        }

        // 날짜 분류 + 숫자 바인딩
        if (widgetItem.todaySum != null && widgetItem.yesterdaySum != null) {
            // The decimal branch requires isDouble to be true; false or null prints integers.
            if (widgetItem.isDouble == true) {
                // 패턴은 formatter가 미리 결정
                val (decName, numberPattern) = formatter.formatPattern(widgetItem.decimalNum ?: 1)
                // DateCategory도 formatter에서 계산
                val category = formatter.classifyDate(widgetItem)

                // formatPattern received decimalNum or 1 when it was null, so decName and
                // numberPattern always exist here.
                when (category) {
                    DateCategory.TODAY -> {
                        // The locale passed here sets the decimal separator, for example "2,5"
                        // instead of "2.5" for a one-decimal pattern in a comma-decimal locale.
                        views.setTextViewText(
                            WidgetIds.todayValue,
                            String.format(locale, numberPattern, widgetItem.todaySumDouble)
                        )
                        views.setTextViewText(
                            WidgetIds.yesterdayValue,
                            String.format(locale, numberPattern, widgetItem.yesterdaySumDouble)
                        )
                    }
                    // For a YESTERDAY item, today reads decName and yesterday displays the stored
                    // today sum. yesterdaySumDouble goes unused.
                    DateCategory.YESTERDAY -> {
                        views.setTextViewText(WidgetIds.todayValue, decName)
                        views.setTextViewText(
                            WidgetIds.yesterdayValue,
                            String.format(locale, numberPattern, widgetItem.todaySumDouble)
                        )
                    }
                    else -> {
                        // Every other category shows decName in both slots.
                        views.setTextViewText(WidgetIds.todayValue, decName)
                        views.setTextViewText(WidgetIds.yesterdayValue, decName)
                    }
                }
            } else {
                val category = formatter.classifyDate(widgetItem)
                when (category) {
                    DateCategory.TODAY -> {
                        // The integer sums are printed by toString, without a pattern or locale.
                        views.setTextViewText(WidgetIds.todayValue, widgetItem.todaySum.toString())
                        views.setTextViewText(WidgetIds.yesterdayValue, widgetItem.yesterdaySum.toString())
                    }
                    DateCategory.YESTERDAY -> {
                        // todaySum is shifted to yesterday, and today shows "0".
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
            // Either sum being null puts a dash in both slots.
            views.setTextViewText(WidgetIds.todayValue, "-")
            views.setTextViewText(WidgetIds.yesterdayValue, "-")
        }

        // Because colours follow all text writes, each branch ends with the labels and values in
        // colorPrimary.
        views.setTextColor(WidgetIds.todayLabel, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayLabel, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.todayValue, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.yesterdayValue, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.primaryLabelText, widgetItem.colorPrimary)
        views.setTextColor(WidgetIds.secondaryLabelText, widgetItem.colorPrimary)
    }
}
