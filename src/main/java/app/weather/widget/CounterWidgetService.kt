/*
 * A RemoteViewsService that passes each bound intent whole to a new factory, so extras such as
 * stringCounter, height and width reach the rows.
 */
package app.weather.widget

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Hands the widget host one CounterWidgetFactory per bound intent, for the list rows.
 */
class CounterWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        CounterWidgetFactory(applicationContext, intent)
}
