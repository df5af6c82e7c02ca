package com.xs.smartlink;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public MyExceptionHandler(Context context) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        CrashReport.postCatchedException(e);
        // the crash still ends the app as before (the system's handler)
        if (previous != null) previous.uncaughtException(t, e);
    }
}
