/*
 * Draws the first stored counter onto each widget id passed to onUpdate. For every id it parses
 * the "_counter" JSON, takes the entry at position 0 in the order keys() yields them, and lets
 * WeatherWidgetBinderLarge fill the RemoteViews. It then attaches an open-app tap and a
 * counter-button tap, and pushes the views.
 */
package com.braralio.counter

import app.weather.widget.WeatherWidgetBinderLarge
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

class WidgetProviderFirst : HomeWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, WidgetLayouts.counterWidget)
            // A missing "_counter" entry becomes "{}", which parses to an empty object; text that
            // is not valid JSON makes the JSONObject constructor throw.
            val dataString = HomeWidgetPlugin.getData(context).getString("_counter", "{}") ?: "{}"
            val jsonObject = JSONObject(dataString)
            val keys = jsonObject.keys().asSequence().toList()
            // With no counters stored, onUpdate returns here, so no widget id in this call is
            // updated.
            if(keys.isEmpty()){
                return
            }

            // Counters are saved as one JSON object; this widget shows the first one.
            val key = keys[0] ?: return
            // getJSONObject throws if the entry under this key is not itself a JSON object.
            val data = jsonObject.getJSONObject(key)

            WeatherWidgetBinderLarge.bind(views, context, data)

            val pendingOpen: PendingIntent =
                ActivityIntents.activity(context, MainActivity::class.java)

            views.setOnClickPendingIntent(WidgetIds.widgetContainer, pendingOpen)


            val objKey=data.getInt("objKey")
            val runAction = HomeWidgetLinks.backgroundIntent(context, Uri.parse("homeWidgetCounter://$objKey"))
            views.setOnClickPendingIntent(WidgetIds.counterButton, runAction)
            // Called last so both click intents are already recorded in the views it pushes.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
