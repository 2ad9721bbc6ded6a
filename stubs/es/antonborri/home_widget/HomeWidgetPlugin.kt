// Stand-in for the Flutter home_widget plug-in (host code, not available here): getData is the
// SharedPreferences file that the Flutter side saves widget data such as "_counter" to.
package es.antonborri.home_widget

import android.content.Context
import android.content.SharedPreferences

object HomeWidgetPlugin {
    fun getData(context: Context): SharedPreferences =
        context.getSharedPreferences("home_widget_data", Context.MODE_PRIVATE)
}
