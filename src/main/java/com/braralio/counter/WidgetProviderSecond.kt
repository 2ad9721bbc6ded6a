/*
 * Renders the second stored counter onto every widget id that onUpdate receives. The "_counter"
 * JSON is parsed on each pass. Key index 1 selects a counter object, and DayWidgetBinder.bindViews
 * writes it into the counterWidget layout. An open-app intent on the container and a counter
 * intent on the button follow, then AppWidgetManager receives the views.
 */
package com.braralio.counter

import app.weather.widget.DayWidgetBinder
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

class WidgetProviderSecond : HomeWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, WidgetLayouts.counterWidget)
            // An absent entry falls back to "{}", an object with no keys; invalid JSON makes the
            // constructor throw.
            val dataString = HomeWidgetPlugin.getData(context).getString("_counter", "{}") ?: "{}"
            val jsonObject = JSONObject(dataString)
            val keys = jsonObject.keys().asSequence().toList()
            if(keys.isEmpty()){
                return
            }
            // Index 1 exists only with two or more keys; a single stored counter makes onUpdate
            // return without touching any widget.
            if(keys.size<2){
                return
            }

            // Counters are saved as one JSON object; this widget shows the second one.
            val key = keys[1] ?: return
            // getJSONObject throws if this key maps to anything other than a JSON object.
            val data = jsonObject.getJSONObject(key)

            DayWidgetBinder.bindViews(views, context, data)

            val pendingOpen: PendingIntent =
                ActivityIntents.activity(context, MainActivity::class.java)

            views.setOnClickPendingIntent(WidgetIds.widgetContainer, pendingOpen)


            val objKey=data.getInt("objKey")
            val runAction = HomeWidgetLinks.backgroundIntent(context, Uri.parse("homeWidgetCounter://$objKey"))
            views.setOnClickPendingIntent(WidgetIds.counterButton, runAction)
            // Pushed after both tap intents are set, so the widget gets them in the same update.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
