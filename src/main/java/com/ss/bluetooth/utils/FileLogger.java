/*
 * Single instance holding the SDK log directory; init sets it from the application context on the
 * first call and creates the folder.
 */
package com.ss.bluetooth.utils;

import android.content.Context;

import java.io.File;

/**
 * SDK 日志文件位置（应用私有目录 files/xs_log）
 */
public enum FileLogger {
    instance;

    private File logDir;

    public void init(Context context) {
        // Later calls return at once, so the directory always comes from the first context passed
        // in.
        if (logDir != null) return;
        logDir = new File(context.getApplicationContext().getFilesDir(), "xs_log");
        logDir.mkdirs();
    }
}
