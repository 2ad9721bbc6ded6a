/*
 * Drives every numbered counter widget provider under Robolectric. The tests write counters as one
 * JSON object under "_counter" in the home_widget preferences, then create a widget through the
 * shadow AppWidgetManager, which runs the provider's update and returns the view it set. The data
 * must be stored before the widget is created, because the update reads it at that moment. The
 * checks cover which counter each provider shows, how older sums move or reset, decimal and unit
 * formatting by locale, colors, tap targets, and how empty, short or broken data behaves.
 */
package com.braralio.counter

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import app.weather.widget.R
import app.weather.widget.WeatherWidgetBinder
import app.weather.widget.WeatherWidgetBinderCompact
import app.weather.widget.WidgetLayouts
import es.antonborri.home_widget.HomeWidgetPlugin
import java.time.LocalDate
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class WidgetProvidersTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** A counter as the Flutter side stores it, last saved on [day], with [extra] keys on top. */
    private fun counter(objKey: Int, day: LocalDate = LocalDate.now(), vararg extra: Pair<String, Any>): JSONObject {
        // Defaults are today 5 and yesterday 3 with units cup and cups; each counter is dated day,
        // today unless a test passes an older date.
        val obj = JSONObject()
            .put("objKey", objKey).put("title", "Counter $objKey")
            .put("unit", "cup").put("units", "cups")
            .put("colorPrime", 0xFF112233.toInt()).put("colorSecond", 0xFF445566.toInt())
            .put("todaySum", 5).put("yesterdaySum", 3).put("tapDefaultValue", 1)
            .put("todayYear", day.year).put("todayMonth", day.monthValue).put("todayDay", day.dayOfMonth)
        // Extras are put after the defaults, so a key like todaySum replaces the default instead
        // of being ignored.
        extra.forEach { (key, value) -> obj.put(key, value) }
        return obj
    }

    private fun store(vararg counters: JSONObject) {
        val all = JSONObject()
        // Keys are built from objKey, so two counters with the same objKey would collapse into one
        // entry.
        counters.forEach { all.put("c${it.getInt("objKey")}", it) }
        // commit writes synchronously, so the next widget() call already sees the data.
        HomeWidgetPlugin.getData(app).edit().putString("_counter", all.toString()).commit()
    }

    /** Adds one widget of [provider] as the widget host does and returns the view it shows. */
    private fun widget(provider: Class<out AppWidgetProvider>): View {
        // createWidget instantiates the provider and runs its onUpdate, and getViewFor inflates
        // the RemoteViews that update set.
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        return manager.getViewFor(manager.createWidget(provider, WidgetLayouts.counterWidget))
    }

    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    private fun showsCounter(provider: Class<out AppWidgetProvider>, index: Int) {
        // Ten counters, all dated today, give every provider up to the tenth a counter N titled
        // "Counter N" showing 5 and 3.
        store(*Array(10) { counter(it + 1) })
        val view = widget(provider)
        assertEquals("Counter $index", view.text(R.id.title_text))
        assertEquals("5", view.text(R.id.today_value))
        assertEquals("3", view.text(R.id.yesterday_value))
        assertEquals("cups", view.text(R.id.primary_label))
        assertEquals("Today", view.text(R.id.today_label))
    }

    @Test fun firstShowsFirstCounter() = showsCounter(WidgetProviderFirst::class.java, 1)
    @Test fun secondShowsSecondCounter() = showsCounter(WidgetProviderSecond::class.java, 2)
    @Test fun thirdShowsThirdCounter() = showsCounter(WidgetProviderThird::class.java, 3)
    @Test fun fourthShowsFourthCounter() = showsCounter(WidgetProviderFourth::class.java, 4)
    @Test fun sixthShowsSixthCounter() = showsCounter(WidgetProviderSixth::class.java, 6)
    @Test fun seventhShowsSeventhCounter() = showsCounter(WidgetProviderSeventh::class.java, 7)
    @Test fun ninthShowsNinthCounter() = showsCounter(WidgetProviderNinth::class.java, 9)
    @Test fun tenthShowsTenthCounter() = showsCounter(WidgetProviderTenth::class.java, 10)

    @Test
    fun unusedWeatherBindersFillTheLayoutAlike() {
        // Both binders take the views, a context and one counter JSON, so the same call is made on
        // each.
        for (bind in listOf(WeatherWidgetBinder::bind, WeatherWidgetBinderCompact::bind)) {
            val views = RemoteViews(app.packageName, WidgetLayouts.counterWidget)
            // Counter 4 is dated yesterday, so both binders should move its 5 into the yesterday
            // value and show 0 for today.
            bind(views, app, counter(4, LocalDate.now().minusDays(1)))
            val view = views.apply(app, FrameLayout(app))
            assertEquals("Counter 4", view.text(R.id.title_text))
            assertEquals("0", view.text(R.id.today_value))
            assertEquals("5", view.text(R.id.yesterday_value))
        }
    }

    @Test
    fun tapsOpenTheAppAndSendTheCounterLink() {
        store(counter(7))
        val view = widget(WidgetProviderFirst::class.java)

        // The container and the counter button carry different PendingIntents: the first starts
        // MainActivity, the second sends the counter's link.
        view.requireViewById<View>(R.id.widget_container).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)

        view.requireViewById<View>(R.id.counter_button).performClick()
        val sent = shadowOf(app).broadcastIntents.last()
        // The uri carries objKey 7, so the handler can tell which counter was tapped.
        assertEquals(Uri.parse("homeWidgetCounter://7"), sent.data)
        assertEquals(app.packageName, sent.`package`)
    }

    @Test
    fun noneOrTooFewCountersLeaveTheWidgetUntouched() {
        // With nine counters the tenth provider finds none for itself, an empty object gives none
        // to the first, and cleared preferences hold no "_counter" key; in each case the title
        // keeps the layout's empty text and nothing throws.
        store(*Array(9) { counter(it + 1) })
        assertEquals("", widget(WidgetProviderTenth::class.java).text(R.id.title_text))
        store()
        assertEquals("", widget(WidgetProviderFirst::class.java).text(R.id.title_text))
        HomeWidgetPlugin.getData(app).edit().clear().commit()
        for (provider in listOf(WidgetProviderFirst::class.java, WidgetProviderSecond::class.java, WidgetProviderThird::class.java,
                WidgetProviderFourth::class.java, WidgetProviderSixth::class.java, WidgetProviderSeventh::class.java,
                WidgetProviderNinth::class.java, WidgetProviderTenth::class.java)) {
            assertEquals("", widget(provider).text(R.id.title_text))
        }
    }

    @Test
    fun olderSumsMoveOrFallToZero() {
        val today = LocalDate.now()
        // Worked cases: counter 1 from yesterday shows 0 and 5; counter 2 from two days ago shows
        // 0 and 0; counter 3 from yesterday shows 0.00 and 2.50 with two decimals; counter 4 from
        // nine days ago shows 0.000 and 0.000.
        store(
            counter(1, today.minusDays(1)),
            counter(2, today.minusDays(2)),
            counter(3, today.minusDays(1), "isDouble" to true, "todaySumDouble" to 2.5, "decimalNum" to 2),
            counter(4, today.minusDays(9), "isDouble" to true, "todaySumDouble" to 2.5, "decimalNum" to 3),
        )
        val yesterday = widget(WidgetProviderFirst::class.java)
        assertEquals("0", yesterday.text(R.id.today_value))
        assertEquals("5", yesterday.text(R.id.yesterday_value))
        val older = widget(WidgetProviderSecond::class.java)
        assertEquals("0", older.text(R.id.today_value))
        assertEquals("0", older.text(R.id.yesterday_value))
        val yesterdayDecimal = widget(WidgetProviderThird::class.java)
        assertEquals("0.00", yesterdayDecimal.text(R.id.today_value))
        assertEquals("2.50", yesterdayDecimal.text(R.id.yesterday_value))
        val olderDecimal = widget(WidgetProviderFourth::class.java)
        assertEquals("0.000", olderDecimal.text(R.id.today_value))
        assertEquals("0.000", olderDecimal.text(R.id.yesterday_value))
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun decimalsFollowDecimalNumAndTheDeviceLocale() {
        // Under German formatting 1234.5 with decimalNum 2 becomes "1234,50" with no grouping
        // separator, and 0.25 with decimalNum 7 is expected as "0,3".
        store(
            counter(1, LocalDate.now(), "isDouble" to true, "todaySumDouble" to 1234.5, "yesterdaySumDouble" to 1.0, "decimalNum" to 2),
            counter(2, LocalDate.now(), "isDouble" to true, "todaySumDouble" to 0.25, "yesterdaySumDouble" to 0.0, "decimalNum" to 7),
        )
        val two = widget(WidgetProviderFirst::class.java)
        assertEquals("1234,50", two.text(R.id.today_value))
        assertEquals("1,00", two.text(R.id.yesterday_value))
        // The unit label follows each value: 1234.5 takes "cups" while 1.0 and 0.0 take "cup".
        assertEquals("cups", two.text(R.id.primary_label))
        assertEquals("cup", two.text(R.id.secondary_label))
        val other = widget(WidgetProviderSecond::class.java)
        assertEquals("0,3", other.text(R.id.today_value))
        assertEquals("cup", other.text(R.id.secondary_label))
    }

    @Test
    fun wholeSumsTakeTheUnitsAboveOne() {
        // A today sum of 1 takes "cup" and a yesterday sum of 2 takes "cups", so only values above
        // one get the plural.
        store(counter(1, LocalDate.now(), "todaySum" to 1, "yesterdaySum" to 2))
        val view = widget(WidgetProviderFirst::class.java)
        assertEquals("cup", view.text(R.id.primary_label))
        assertEquals("cups", view.text(R.id.secondary_label))
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    fun koreanDeviceGetsKoreanLabels() {
        // With Korean device settings the today and yesterday labels come from Korean resources
        // for each provider.
        store(counter(1), counter(2))
        for (provider in listOf(WidgetProviderFirst::class.java, WidgetProviderSecond::class.java)) {
            val view = widget(provider)
            assertEquals("오늘", view.text(R.id.today_label))
            assertEquals("어제", view.text(R.id.yesterday_label))
        }
    }

    @Test
    fun colorsFollowTheCounter() {
        // colorNum 3 picks item_background_3 and outline_rectangle_d_ripple; colorNum 105 picks
        // the gradient background and grad_rectangle_f_ripple.
        store(counter(1, LocalDate.now(), "colorNum" to 3), counter(2, LocalDate.now(), "colorNum" to 105))
        for ((provider, background, indicator) in listOf(
            Triple(WidgetProviderFirst::class.java, R.drawable.item_background_3, R.drawable.outline_rectangle_d_ripple),
            Triple(WidgetProviderSecond::class.java, R.drawable.item_background_gradient, R.drawable.grad_rectangle_f_ripple),
        )) {
            val view = widget(provider)
            assertEquals(background, shadowOf(view.requireViewById<View>(R.id.widget_container).background).createdFromResId)
            val button = view.requireViewById<TextView>(R.id.counter_button)
            assertEquals(indicator, shadowOf(button.background).createdFromResId)
            // The button text takes colorSecond and the today value takes colorPrime, whatever the
            // colorNum.
            assertEquals(0xFF445566.toInt(), button.currentTextColor)
            assertEquals(0xFF112233.toInt(), view.requireViewById<TextView>(R.id.today_value).currentTextColor)
        }
    }

    @Test
    fun malformedOrIncompleteCountersThrow() {
        // Text that is not JSON, and a counter missing its title, both make widget creation throw
        // a JSONException rather than show a blank widget.
        HomeWidgetPlugin.getData(app).edit().putString("_counter", "not json").commit()
        assertThrows(JSONException::class.java) { widget(WidgetProviderFirst::class.java) }
        store(counter(1).apply { remove("title") })
        assertThrows(JSONException::class.java) { widget(WidgetProviderFirst::class.java) }
    }
}
