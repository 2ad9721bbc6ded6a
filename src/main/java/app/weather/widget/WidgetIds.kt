/*
 * Gathers the counter layout's view ids under every name the binders use, so many names resolve to
 * one id.
 */
package app.weather.widget

/**
 * View ids of the counter widget layout. The date binders and the weather binders name the same
 * views differently; both names point at one view.
 */
object WidgetIds {
    val widgetContainer = R.id.widget_container
    val background = R.id.widget_container
    val widgetBackground = R.id.widget_container
    val counterButton = R.id.counter_button
    /**
     * Five names share counter_button, so text or a background set through any of them lands on
     * the same view and a later call replaces an earlier one.
     */
    val colorIndicator = R.id.counter_button
    val iconView = R.id.counter_button
    val accentText = R.id.counter_button
    val secondaryText = R.id.counter_button
    val titleText = R.id.title_text
    val widgetTitle = R.id.title_text
    val primaryLabelText = R.id.primary_label
    val primaryLabel = R.id.primary_label
    val secondaryLabelText = R.id.secondary_label
    val secondaryLabel = R.id.secondary_label
    val todayLabel = R.id.today_label
    val todayTitle = R.id.today_label
    val yesterdayLabel = R.id.yesterday_label
    val yesterdayTitle = R.id.yesterday_label
    val todayValue = R.id.today_value
    val yesterdayValue = R.id.yesterday_value
}
