package app.weather.widget

/**
 * Where a counter's stored day stands against the device's date.
 */
enum class DateState { TODAY, YESTERDAY, OTHERS }

typealias DateCategory = DateState
