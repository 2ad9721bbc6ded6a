// Stand-in for Flutter's activity (the Flutter engine is the host and is not available here): a
// plain Activity, so that the app's MainActivity can be started.
package io.flutter.embedding.android

import android.app.Activity

/**
 * An empty body, unlike Flutter's class, which starts an engine and its UI.
 */
open class FlutterActivity : Activity()
