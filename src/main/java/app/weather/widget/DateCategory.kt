package app.weather.widget

/**
 * Where a counter's stored day stands against the device's date.
 */
enum class DateCategory { TODAY, YESTERDAY, OTHERS }
