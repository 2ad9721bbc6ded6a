/*
 * Names the single counter_widget layout that the widget views are built from.
 */
package app.weather.widget

/**
 * Layouts that the widget providers inflate into RemoteViews.
 */
object WidgetLayouts {
    val counterWidget = R.layout.counter_widget
}
