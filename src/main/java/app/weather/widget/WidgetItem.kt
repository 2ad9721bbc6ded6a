/*
 * Holds one parsed counter row: its title, singular and plural unit words, colours, whole and
 * fractional sums for the stored day and the day before, that day's date parts, and a decimal
 * count.
 */
package app.weather.widget

internal data class WidgetItem(
    val objKey: Int,
    val title: String,
    val unit: String,
    val units: String,
    val colorNum: Int?,
    val colorPrimary: Int,
    val colorSecond: Int,
    val todaySum: Int?,
    val yesterdaySum: Int?,
    val tapDefaultValue: Int,
    val todayYear: Int?,
    val todayMonth: Int?,
    val todayDay: Int?,
    val yesterdayYear: Int?,
    val yesterdayMonth: Int?,
    val yesterdayDay: Int?,
    val isDouble: Boolean?,
    val todaySumDouble: Double?,
    val yesterdaySumDouble: Double?,
    val decimalNum: Int?,
)
