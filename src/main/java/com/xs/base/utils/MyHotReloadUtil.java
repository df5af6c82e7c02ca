/*
 * Reports whether a file named app.zip exists in a fixed external storage directory.
 */
package com.xs.base.utils;

import app.util.StringUtils;

public class MyHotReloadUtil {
    public boolean hasAppZip(){
        return StringUtils.fileExists(StringUtils.joinStrings("/storage/emulated/0/Android/data/com.xs.smartlink/files", "/app.zip"));
    }
}
