/*
 * Builds the broadcast that a widget tap sends, marked by a uri, for the app's background handler.
 */
package intents

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Links that a widget sends to the app's background handler. The uri is the intent's data, so
 * each uri gets its own PendingIntent.
 */
object HomeWidgetLinks {
    fun backgroundIntent(context: Context, uri: Uri): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            0,
            Intent().setPackage(context.packageName).setData(uri),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}
