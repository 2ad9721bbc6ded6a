/*
 * The app's Flutter activity; tapping a widget's container opens it.
 */
package com.braralio.counter

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
