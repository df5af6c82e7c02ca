// Stand-in for the JPush Android SDK's push service JCommonService (cn.jpush.android.service, not
// served here). Started with an intent whose action is one of JPushInterface's ACTION_* and whose
// extras are the push (e.g. JPushInterface.EXTRA_EXTRA), it hands the push to the app's receivers
// as a broadcast, as JPush does when a push arrives; nothing is handed on while push is stopped.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action != null && action.startsWith("cn.jpush.android.intent.")) {
            if (JPushInterface.isPushStopped(this)) {
                Log.i("JCommonService", "push stopped, dropped " + action);
            } else {
                Intent push = new Intent(action).setPackage(getPackageName());
                Bundle extras = intent.getExtras();
                if (extras != null) push.putExtras(extras);
                sendBroadcast(push);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
