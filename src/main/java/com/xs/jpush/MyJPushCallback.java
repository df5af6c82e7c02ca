/*
 * Implements JPushCallback with an onWaterDataReceived handler that does nothing.
 */
package com.xs.jpush;

public class MyJPushCallback implements JPushCallback {
    @Override
    public void onWaterDataReceived() {
    }
}
