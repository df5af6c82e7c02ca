/*
 * Application subclass that runs app-wide setup after the DCloud base onCreate: lifecycle
 * callbacks, Umeng pre-init, preferences, the crash handler and then the SDK plugin.
 */
package com.xs.smartlink;

import com.renletor.renletor.SdkPluginUtils;
import com.umeng.commonsdk.UMConfigure;
import com.xs.base.MyActivityLifecycleCallbacks;
import com.xs.base.utils.SharedPreferencesUtil;

import io.dcloud.application.DCloudApplication;

public class MyApp extends DCloudApplication {

    public static boolean sdkReady = false;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "");
        // This must run before any SharedPreferencesUtil getter or remover is used.
        SharedPreferencesUtil.init(this);
        // The handler is built before it is installed, so its constructor captures the earlier
        // default handler and can pass crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        SdkPluginUtils.instance.init(this);
    }
}
