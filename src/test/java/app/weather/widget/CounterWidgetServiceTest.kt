/*
 * Exercises the counter list service under Robolectric. Each test builds the service, binds it
 * with an intent that carries the counters as one JSON string plus height and width, and gets the
 * factory with onCreate already run. Rows come from getViewAt and are applied into real views, so
 * their texts, colors, backgrounds, height and click fill-in can be read. Counters dated yesterday
 * show how sums shift between the today and yesterday columns.
 */
package app.weather.widget

import android.content.Intent
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CounterWidgetServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sums default to 5 for today and 1 for yesterday, and colorNum copies objKey, so counter 2
     * should get item_background_2.
     */
    private fun counter(objKey: Int, day: LocalDate) = JSONObject()
        .put("objKey", objKey).put("title", "Counter $objKey")
        .put("unit", "cup").put("units", "cups").put("colorNum", objKey)
        .put("colorPrime", 0xFF112233.toInt()).put("colorSecond", 0xFF445566.toInt())
        .put("todaySum", 5).put("yesterdaySum", 1).put("tapDefaultValue", 1)
        .put("todayYear", day.year).put("todayMonth", day.monthValue).put("todayDay", day.dayOfMonth)

    /** The factory that the widget host gets when it binds the service with these extras. */
    private fun factory(counters: String, height: Int = 110): RemoteViewsService.RemoteViewsFactory {
        // The service goes through create() first, as the host would start it, so
        // applicationContext is set when the factory is made.
        val service = Robolectric.buildService(CounterWidgetService::class.java).create().get()
        val intent = Intent(app, CounterWidgetService::class.java)
            .putExtra("stringCounter", counters).putExtra("height", height).putExtra("width", 200)
        // onCreate runs here, as the host calls it before asking for any views, so each test
        // starts from a ready factory.
        return service.onGetViewFactory(intent).apply { onCreate() }
    }

    /**
     * A RemoteViews is only a recipe; applying it into a FrameLayout parent inflates real views
     * whose text and layout params can be read.
     */
    private fun row(factory: RemoteViewsService.RemoteViewsFactory, position: Int): View =
        factory.getViewAt(position).apply(app, FrameLayout(app))

    /**
     * requireViewById throws when the id is missing, so a wrong layout fails loudly instead of
     * reading null.
     */
    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun hostGetsOneRowPerCounter() {
        val today = LocalDate.now()
        // Counter a is dated today and keeps 5 and 1; counter b is dated yesterday, so its 5 moves
        // to the second column and the first shows 0.
        val counters = JSONObject().put("a", counter(1, today)).put("b", counter(2, today.minusDays(1)))
        val factory = factory(counters.toString())
        factory.onDataSetChanged()
        assertEquals(2, factory.count)

        val first = row(factory, 0)
        assertEquals("Counter 1", first.text(R.id.title_tv))
        assertEquals("5", first.text(R.id.top_word_1_num_tv))
        assertEquals("1", first.text(R.id.top_word_2_num_tv))
        assertEquals("cups", first.text(R.id.unit_tv_big))
        assertEquals("cup", first.text(R.id.unit_tv_sub))
        assertEquals(0xFF112233.toInt(), first.requireViewById<TextView>(R.id.title_tv).currentTextColor)
        val second = row(factory, 1)
        assertEquals("0", second.text(R.id.top_word_1_num_tv))
        assertEquals("5", second.text(R.id.top_word_2_num_tv))
        assertEquals(
            R.drawable.item_background_2,
            org.robolectric.Shadows.shadowOf(second.requireViewById<View>(R.id.bg_layout).background).createdFromResId
        )
        // The loading view is a single TextView, so the cast is made on the applied root itself.
        assertEquals("Loading…", (factory.loadingView.apply(app, FrameLayout(app)) as TextView).text.toString())
    }

    @Test
    fun emptyCountersGiveNoRows() {
        // An empty stringCounter gives no rows rather than a parse error.
        assertEquals(0, factory("").count)
    }

    @Test
    fun tallWidgetSplitsItsHeightIntoRows() {
        val factory = factory(JSONObject().put("a", counter(1, LocalDate.now())).toString(), height = 300)
        val height = row(factory, 0).requireViewById<View>(R.id.layout).layoutParams.height
        // One counter in a 300-high widget is expected to get a 150 dp row; layout params hold
        // pixels, so the dp value is converted with the display density first.
        val expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, app.resources.displayMetrics)
        assertEquals(expected.toInt(), height)
    }

    @Test
    fun rowClickCarriesTheCounterKey() {
        val factory = factory(JSONObject().put("a", counter(42, LocalDate.now())).toString())
        // The host marks every row it gets from the factory as a collection child.
        val views = factory.getViewAt(0).apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }
        val clickable = views.apply(app, FrameLayout(app)).requireViewById<View>(R.id.widget_listview_item_bg_layout)
        // RemoteViews keeps a collection child's fill-in under a framework-internal tag id, which
        // is only reachable by looking its name up in the android package.
        val fillInTag = Resources.getSystem().getIdentifier("fillInIntent", "id", "android")
        // getLaunchOptions returns a pair of fill-in intent and options; only the intent is
        // needed.
        val fillIn = (clickable.getTag(fillInTag) as RemoteViews.RemoteResponse).getLaunchOptions(clickable).first
        // The default of 0 makes a missing extra fail against the expected 42.
        assertEquals(42, fillIn.getIntExtra("com.braralio.counter.ACTION_CLICK_WIDGET", 0))
    }
}
