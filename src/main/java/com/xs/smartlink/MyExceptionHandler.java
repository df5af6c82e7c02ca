package com.xs.smartlink;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    public MyExceptionHandler(Context context) {
        Thread.getDefaultUncaughtExceptionHandler();
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        CrashReport.postCatchedException(e);
    }
}
