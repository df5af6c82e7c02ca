/*
 * Android entry activity that hosts the Flutter app, with all behavior inherited from
 * FlutterActivity.
 */
package com.xs.smartlink_flutter

import io.flutter.embedding.android.FlutterActivity

/**
 * Empty body, so the Flutter engine setup and lifecycle come from FlutterActivity unchanged.
 */
class MainActivity: FlutterActivity()
