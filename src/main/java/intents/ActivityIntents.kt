/*
 * Wraps an explicit intent for one activity class in an immutable PendingIntent.
 */
package intents

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * PendingIntents that open one of the app's activities.
 */
object ActivityIntents {
    /**
     * Request code 0 is shared, but the component differs per class, so each activity gets its own
     * PendingIntent, and FLAG_UPDATE_CURRENT reuses it when the same class is asked for again.
     */
    fun activity(context: Context, activity: Class<out Activity>): PendingIntent =
        PendingIntent.getActivity(
            context,
            0,
            Intent(context, activity),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}
