// Stand-in for the JPush Android SDK's JPushMessageReceiver (cn.jpush.android.service, not served
// here): the base of an app's JPush event receiver. The app's subclass overrides no callback, so
// the stand-in has none and takes the events without doing anything with them.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
