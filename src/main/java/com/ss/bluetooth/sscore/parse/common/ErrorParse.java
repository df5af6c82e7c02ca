/*
 * Maps an error code name to its SSdkCode constant and passes it to the caller's callback.
 */
package com.ss.bluetooth.sscore.parse.common;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.sscore.parse.IParse;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.SSdkCode;

/**
 * 一些错误编码的解析
 */
public class ErrorParse implements IParse {

    @Override
    public ParseType getType() {
        return ParseType.error;
    }



    /**
     * 将错误码名称解析为SSdkCode并回调
     */
    @Override
    public void doParse(String rawData, ICallback callback) {

        // A name with no matching constant, or null, throws from valueOf before the callback runs.
        SSdkCode sSdkCode = SSdkCode.valueOf(rawData);
        if (callback != null) {
            callback.onCall(sSdkCode);
        }
    }
}
