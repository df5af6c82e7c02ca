/*
 * Extends the JPush SDK's JPushMessageReceiver with no overrides, so its default handling applies.
 */
package com.xs.jpush

import cn.jpush.android.service.JPushMessageReceiver

class MyJPushMessageReceiver : JPushMessageReceiver() {
}
