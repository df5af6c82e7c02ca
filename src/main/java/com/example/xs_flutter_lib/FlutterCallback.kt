/*
 * Open base callback with no-op methods, so subclasses override only what they need.
 */
package com.example.xs_flutter_lib

open class FlutterCallback {
    open fun invoke(data: Any?) {}

    open fun invokeAndKeepAlive(data: Any?) {}
}
