/*
 * Flutter host activity that pre-initializes the Umeng SDK and enables its logging after the
 * normal Flutter setup in super.onCreate, then logs that step.
 */
package com.xs.smartlink;

import android.os.Bundle;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //友盟sdk预初始化
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "unKnow");
        //打开友盟sdk日志
        UMConfigure.setLogEnabled(true);
        Log.i("native","umeng+ preInit");
    }


}
