/*
 * Turns counter JSON into WidgetItem values and derives the display choices for a widget row.
 * These are the drawable a colour number selects, the number of decimals shown, whether the
 * singular or plural unit word suits a sum, and whether the stored day is today, yesterday or
 * older. It keeps no state, so CounterWidgetFactory creates a fresh instance in both loadItems and
 * getViewAt.
 */
package app.weather.widget

import java.time.LocalDate
import org.json.JSONObject

internal class WidgetItemFormatter {

    /**
     * Codes 0–19 and 100–111 each pick their own outline or gradient ripple drawable, and any
     * other code falls back to the first outline drawable.
     */
    fun colorFor(colorNum: Int): Int = when (colorNum) {
        0 -> R.drawable.outline_rectangle_a_ripple
        1 -> R.drawable.outline_rectangle_b_ripple
        2 -> R.drawable.outline_rectangle_c_ripple
        3 -> R.drawable.outline_rectangle_d_ripple
        4 -> R.drawable.outline_rectangle_e_ripple
        5 -> R.drawable.outline_rectangle_f_ripple
        6 -> R.drawable.outline_rectangle_g_ripple
        7 -> R.drawable.outline_rectangle_h_ripple
        8 -> R.drawable.outline_rectangle_i_ripple
        9 -> R.drawable.outline_rectangle_j_ripple
        10 -> R.drawable.outline_rectangle_k_ripple
        11 -> R.drawable.outline_rectangle_r_ripple
        12 -> R.drawable.outline_rectangle_u_ripple
        13 -> R.drawable.outline_rectangle_v_ripple
        14 -> R.drawable.outline_rectangle_w_ripple
        15 -> R.drawable.outline_rectangle_x_ripple
        16 -> R.drawable.outline_rectangle_y_ripple
        17 -> R.drawable.outline_rectangle_z_ripple
        18 -> R.drawable.outline_rectangle_aa_ripple
        19 -> R.drawable.outline_rectangle_ab_ripple
        100 -> R.drawable.grad_rectangle_a_ripple
        101 -> R.drawable.grad_rectangle_b_ripple
        102 -> R.drawable.grad_rectangle_c_ripple
        103 -> R.drawable.grad_rectangle_d_ripple
        104 -> R.drawable.grad_rectangle_e_ripple
        105 -> R.drawable.grad_rectangle_f_ripple
        106 -> R.drawable.grad_rectangle_g_ripple
        107 -> R.drawable.grad_rectangle_h_ripple
        108 -> R.drawable.grad_rectangle_i_ripple
        109 -> R.drawable.grad_rectangle_j_ripple
        110 -> R.drawable.grad_rectangle_k_ripple
        111 -> R.drawable.grad_rectangle_l_ripple
        else -> R.drawable.outline_rectangle_a_ripple
    }

    /**
     * Every code above 99 shares the gradient background. Codes 0–19 pick their own, and negatives
     * or 20–99 fall back to background 0.
     */
    fun backgroundFor(colorNum: Int): Int = if (colorNum > 99) {
        R.drawable.item_background_gradient
    } else {
        when (colorNum) {
            0 -> R.drawable.item_background_0
            1 -> R.drawable.item_background_1
            2 -> R.drawable.item_background_2
            3 -> R.drawable.item_background_3
            4 -> R.drawable.item_background_4
            5 -> R.drawable.item_background_5
            6 -> R.drawable.item_background_6
            7 -> R.drawable.item_background_7
            8 -> R.drawable.item_background_8
            9 -> R.drawable.item_background_9
            10 -> R.drawable.item_background_10
            11 -> R.drawable.item_background_11
            12 -> R.drawable.item_background_12
            13 -> R.drawable.item_background_13
            14 -> R.drawable.item_background_14
            15 -> R.drawable.item_background_15
            16 -> R.drawable.item_background_16
            17 -> R.drawable.item_background_17
            18 -> R.drawable.item_background_18
            19 -> R.drawable.item_background_19
            else -> R.drawable.item_background_0
        }
    }

    /**
     * Pairs a placeholder shown when no current value applies with the matching format string; for
     * example, 3 gives "0.000" and "%.3f", so 2.5 prints as "2.500".
     */
    fun formatPattern(decimalNum: Int): Pair<String, String> = when (decimalNum) {
        2 -> Pair("0.00", "%.2f")
        3 -> Pair("0.000", "%.3f")
        else -> Pair("0.0", "%.1f")
    }

    /**
     * A fractional sum takes the plural word for any value other than null, 0.0 or 1.0, so both
     * 0.5 and 2.0 are plural. A whole sum is plural only above 1, so 0, 1, negatives and null stay
     * singular.
     */
    fun primaryLabel(item: WidgetItem): String = when (item.isDouble ?: false) {
        true -> if (item.todaySumDouble != null && item.todaySumDouble != 1.0 && item.todaySumDouble != 0.0) item.units else item.unit
        else -> if ((item.todaySum ?: 0) > 1) item.units else item.unit
    }

    /**
     * The same rule, applied to the yesterday sums.
     */
    fun secondaryLabel(item: WidgetItem): String = when (item.isDouble ?: false) {
        true -> if (item.yesterdaySumDouble != null && item.yesterdaySumDouble != 1.0 && item.yesterdaySumDouble != 0.0) item.units else item.unit
        else -> if ((item.yesterdaySum ?: 0) > 1) item.units else item.unit
    }

    /**
     * The stored day equal to today gives TODAY, one day earlier gives YESTERDAY, and anything
     * else gives OTHERS. Missing date parts fall back to 1970-01-01; an impossible date such as
     * month 13 makes LocalDate.of throw.
     */
    fun classifyDate(item: WidgetItem): DateCategory {
        val today = LocalDate.now()
        val counterDay = LocalDate.of(
            item.todayYear ?: 1970,
            item.todayMonth ?: 1,
            item.todayDay ?: 1
        )
        return when {
            today.isEqual(counterDay) -> DateCategory.TODAY
            // plusDays handles month and year rollover, so a stored last day of a month still
            // counts as yesterday on the first day of the next month.
            today.isEqual(counterDay.plusDays(1)) -> DateCategory.YESTERDAY
            else -> DateCategory.OTHERS
        }
    }

    /**
     * A missing objKey, title, unit, units, colorPrime, colorSecond, todaySum or tapDefaultValue
     * makes getInt or getString throw JSONException, which aborts loadItems. Every other field
     * gets a default, so parsed items never hold null. The JSON key colorPrime fills colorPrimary.
     */
    fun parseItem(obj: JSONObject): WidgetItem = WidgetItem(
        objKey = obj.getInt("objKey"),
        title = obj.getString("title"),
        unit = obj.getString("unit"),
        units = obj.getString("units"),
        colorNum = obj.optInt("colorNum", 0),
        colorPrimary = obj.getInt("colorPrime"),
        colorSecond = obj.getInt("colorSecond"),
        todaySum = obj.getInt("todaySum"),
        yesterdaySum = obj.optInt("yesterdaySum", 0),
        tapDefaultValue = obj.getInt("tapDefaultValue"),
        todayYear = obj.optInt("todayYear", 1970),
        todayMonth = obj.optInt("todayMonth", 1),
        todayDay = obj.optInt("todayDay", 1),
        yesterdayYear = obj.optInt("yesterdayYear", 1970),
        yesterdayMonth = obj.optInt("yesterdayMonth", 1),
        yesterdayDay = obj.optInt("yesterdayDay", 1),
        isDouble = obj.optBoolean("isDouble", false),
        todaySumDouble = obj.optDouble("todaySumDouble", 0.0),
        yesterdaySumDouble = obj.optDouble("yesterdaySumDouble", 0.0),
        decimalNum = obj.optInt("decimalNum", 1),
    )
}
