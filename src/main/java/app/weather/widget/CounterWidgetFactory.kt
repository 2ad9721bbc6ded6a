/*
 * Supplies the rows of a home-screen collection widget. Counters arrive as one JSON string in the
 * service intent's extras, WidgetItemFormatter parses them into WidgetItem objects, and each row
 * is rendered as RemoteViews from that list. The constructor and onDataSetChanged both reset the
 * list and counter before calling loadItems, so items and itemCount come from the same parse.
 * getViewAt reads the list by position and asks the formatter for backgrounds, unit labels, number
 * patterns and date classification. On Android 12 and later it also sizes each row from the height
 * extra.
 */
package app.weather.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.TypedValue
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import java.util.Locale
import org.json.JSONObject

/**
 * Built with the widget service's intent; everything the rows show is read from that intent here,
 * and again on each onDataSetChanged.
 */
class CounterWidgetFactory(context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    private var context: Context
    /**
     * Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
     */
    private var appWidgetId = 0
    private var intent = Intent()
    private var itemCount = 0
    private var items: MutableList<WidgetItem> = arrayListOf()
    /**
     * Raw JSON object of counters; an empty string means no rows.
     */
    private var counterJson: String = ""
    /**
     * Taken from the "height" extra, or 110 when it is absent, and treated as dp when the row
     * height is set on Android 12 and later.
     */
    private var height: Int = 110
    private var width: Int = 110

    init {
        this.intent = intent
        this.context = context
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

        itemCount = 0
        items = arrayListOf()

        // A missing extra becomes an empty string, which loadItems treats as no counters.
        counterJson = intent.getStringExtra("stringCounter") ?: ""
        height = intent.getIntExtra("height", 110)
        width = intent.getIntExtra("width", 110)

        this.loadItems()
    }

    /**
     * Blocks the calling thread for 50 ms; getViewAt calls it after building each row, so every
     * row takes at least that long.
     */
    private fun pause() {
        try {
            Thread.sleep(50)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Parses counterJson as a JSON object whose values are each one counter object. Keys serve
     * only to look up those values, and rows follow the order the keys iterator returns. Malformed
     * JSON or a non-object value throws JSONException. It appends to items, so callers clear the
     * list first.
     */
    private fun loadItems() {
        if (counterJson != "") {
            val formatter = WidgetItemFormatter()
            val counters = JSONObject(counterJson)
            val iter = counters.keys()

            while (iter.hasNext()) {
                val key : String = iter.next()
                val itemObj = counters.getJSONObject(key)

                items.add(formatter.parseItem(itemObj))
            }
            // Set only for a non-empty string; callers reset itemCount to 0 beforehand, so an
            // empty string leaves zero rows.
            itemCount = items.size
        }
    }

    /**
     * Ids are the row positions, as getItemId returns them.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Only waits 50 ms, because the constructor has already loaded the data.
     */
    override fun onCreate() {
        try {
            Thread.sleep(50)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        items.clear()
    }

    override fun getCount(): Int {
        return itemCount
    }

    /**
     * Builds one row from items[position], and position must be below items.size or the lookup
     * throws. What the two number columns show depends on whether the item is fractional and on
     * how its stored day relates to today.
     */
    override fun getViewAt(position: Int): RemoteViews {
        val formatter = WidgetItemFormatter()
        val view = RemoteViews(context.packageName, R.layout.widget_item)

        val item = items[position]

        // A null colorNum uses background 0, and all values above 99 share one gradient
        // background.
        view.setInt(R.id.bg_layout, "setBackgroundResource", formatter.backgroundFor(item.colorNum ?: 0))

        view.setTextViewText(R.id.title_tv, item.title) // counter's title
        view.setTextColor(R.id.title_tv, item.colorPrimary)

        val primaryText = formatter.primaryLabel(item)
        view.setTextViewText(R.id.unit_tv_big, primaryText)
        val secondaryText = formatter.secondaryLabel(item)
        view.setTextViewText(R.id.unit_tv_sub, secondaryText)

        // A decimalNum of 2 or 3 keeps that many decimals and anything else keeps one. The first
        // value is a zero placeholder such as "0.00" and the second a format such as "%.2f".
        val formatPattern = formatter.formatPattern(item.decimalNum ?: 1)
        val basicViewStr = formatPattern.first
        val formatStr = formatPattern.second

        // The first configured locale picks the header language and the decimal separator used by
        // String.format; for example, 1.5 with "%.1f" prints as "1,5" under Locale.GERMAN.
        val userLocale: Locale = context.resources.configuration.locales[0]

        // Only an exact ko_KR or bare ko locale gets the Korean headers; other Korean regions keep
        // the layout's text.
        if (userLocale == Locale.KOREA || userLocale == Locale.KOREAN) {
            view.setTextViewText(R.id.top_word_1_tv, "오늘")
            view.setTextViewText(R.id.top_word_2_tv, "어제")
        }
        if (item.todaySum != null && item.yesterdaySum != null) {
            if (item.isDouble ?: false) {
                // If the stored day is today, both stored sums are shown. If it was yesterday, the
                // stored "today" sum moves to the yesterday column and today shows the zero
                // placeholder. If it is older, both columns show the placeholder.
                when(formatter.classifyDate(item)) {
                    DateCategory.TODAY -> {
                        view.setTextViewText(R.id.top_word_1_num_tv,
                            String.format(userLocale, formatStr, item.todaySumDouble)) // today's sum as text
                        view.setTextViewText(R.id.top_word_2_num_tv,
                            String.format(userLocale, formatStr, item.yesterdaySumDouble)) // yesterday's sum as text
                    }
                    DateCategory.YESTERDAY -> {
                        view.setTextViewText(R.id.top_word_1_num_tv, basicViewStr) // today's sum as text
                        view.setTextViewText(R.id.top_word_2_num_tv,
                            String.format(userLocale, formatStr, item.todaySumDouble)) // yesterday's sum as text
                    }
                    DateCategory.OTHERS -> {
                        view.setTextViewText(R.id.top_word_1_num_tv, basicViewStr) // today's sum as text
                        view.setTextViewText(R.id.top_word_2_num_tv, basicViewStr) // yesterday's sum as text
                    }
                }

            } else {
                // Same day cases with whole numbers, where the zero shows as a plain "0".
                when (formatter.classifyDate(item)) {
                    DateCategory.TODAY -> {
                        view.setTextViewText(R.id.top_word_1_num_tv, item.todaySum.toString()) // today sum as text
                        view.setTextViewText(R.id.top_word_2_num_tv, item.yesterdaySum.toString()) // yesterday sum as text
                    }
                    DateCategory.YESTERDAY -> {
                        view.setTextViewText(R.id.top_word_1_num_tv, "0")
                        view.setTextViewText(R.id.top_word_2_num_tv, item.todaySum.toString())
                    }
                    DateCategory.OTHERS -> {
                        view.setTextViewText(R.id.top_word_1_num_tv, "0")
                        view.setTextViewText(R.id.top_word_2_num_tv, "0")
                    }
                }
            }
        } else {
            view.setTextViewText(R.id.top_word_1_num_tv, "-")
            view.setTextViewText(R.id.top_word_2_num_tv, "-")
        }

        view.setTextColor(R.id.top_word_1_tv, item.colorPrimary)
        view.setTextColor(R.id.top_word_2_tv, item.colorPrimary)
        view.setTextColor(R.id.top_word_1_num_tv, item.colorPrimary)
        view.setTextColor(R.id.top_word_2_num_tv, item.colorPrimary)
        view.setTextColor(R.id.unit_tv_big, item.colorPrimary)
        view.setTextColor(R.id.unit_tv_sub, item.colorPrimary)


        // setViewLayoutHeight needs Android 12 (API 31).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Height 300 gives span 2 and a row height of 150 dp, while 110 gives span 1 and 110
            // dp. The integer division runs before toFloat, so 241 gives 120, not 120.5.
            val adjustedHeight = computeSpan(height)
            val spanItem = (height / adjustedHeight).toFloat()
            view.setViewLayoutHeight(
                R.id.layout,
                spanItem,
                TypedValue.COMPLEX_UNIT_DIP
            )
        }

        val fillInIntent = Intent()

        // Merged into the list's click template intent; it carries the counter's objKey, which
        // identifies the tapped row.
        fillInIntent.putExtra("com.braralio.counter.ACTION_CLICK_WIDGET", item.objKey)

        view.setOnClickFillInIntent(R.id.widget_listview_item_bg_layout, fillInIntent)
        pause()
        return view
    }

    /**
     * Returns the largest n with n*118-16 below value, or 1 when value is at most 220. The counter
     * climbs from 2 until counter*118-16 reaches value, then steps back once. Because the result
     * is never below 1, the division in getViewAt cannot be by zero.
     */
    private fun computeSpan(value: Int): Int {
        val itemSize = (100 * 1.18).toInt()
        val top = 16
        var counter = 2
        while (counter * itemSize - top < value) {
            counter++
        }
        counter--
        return counter
    }

    // 로딩 중 사용자에게 표시할 뷰를 return 함.
    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.widget_item_loading)
    }

    /**
     * Every row uses the single widget_item layout; the loading view is separate.
     */
    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Re-reads the intent kept from construction, so a reload reflects only that intent's extras.
     * items is cleared and replaced before parsing so that old rows never mix with new ones.
     */
    override fun onDataSetChanged() {
        itemCount = 0
        items.clear()
        items = arrayListOf()

        counterJson = intent.getStringExtra("stringCounter") ?: ""
        height = intent.getIntExtra("height", 110)
        width = intent.getIntExtra("width", 110)

        this.loadItems()
    }

    /**
     * The position doubles as the id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
