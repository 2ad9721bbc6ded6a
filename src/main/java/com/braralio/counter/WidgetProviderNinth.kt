/*
 * Places the ninth stored counter on each widget id in the update request. Each pass reads the
 * "_counter" JSON, lists its keys, and picks index 8. It then binds that counter through
 * WeatherWidgetBinderMini, wires taps for the container and the counter button, and sends the
 * result with updateAppWidget.
 */
package com.braralio.counter

import app.weather.widget.WeatherWidgetBinderMini
import app.weather.widget.WidgetIds
import app.weather.widget.WidgetLayouts

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.widget.RemoteViews

import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider

import intents.ActivityIntents
import intents.HomeWidgetLinks

import org.json.JSONObject

class WidgetProviderNinth : HomeWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, WidgetLayouts.counterWidget)
            // When "_counter" is unset the default "{}" yields no keys; malformed JSON throws from
            // the constructor instead.
            val dataString = HomeWidgetPlugin.getData(context).getString("_counter", "{}") ?: "{}"
            val jsonObject = JSONObject(dataString)
            val keys = jsonObject.keys().asSequence().toList()
            if(keys.isEmpty()){
                return
            }
            // Nine keys are the minimum for index 8; with eight or fewer, onUpdate returns and
            // none of the ids in this call is refreshed.
            if(keys.size<9){
                return
            }

            // Counters are saved as one JSON object; this widget shows the ninth one.
            val key = keys[8] ?: return
            // Position follows the order keys() returns, and the value must be a JSON object or
            // getJSONObject throws.
            val data = jsonObject.getJSONObject(key)

            WeatherWidgetBinderMini.bind(views, context, data)

            val pendingOpen: PendingIntent =
                ActivityIntents.activity(context, MainActivity::class.java)

            views.setOnClickPendingIntent(WidgetIds.widgetContainer, pendingOpen)


            val objKey=data.getInt("objKey")
            val runAction = HomeWidgetLinks.backgroundIntent(context, Uri.parse("homeWidgetCounter://$objKey"))
            views.setOnClickPendingIntent(WidgetIds.counterButton, runAction)
            // Issued once per id, after the binder and both click intents have been applied.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
