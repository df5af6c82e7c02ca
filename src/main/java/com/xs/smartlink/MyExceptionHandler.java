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
        // then the handler set before this one (the system's) ends the app
        if (previous != null) previous.uncaughtException(t, e);
    }
}
