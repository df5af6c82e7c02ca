/*
 * Generic wrapper pairing a payload with an int response code. code starts at 0 and responseData
 * at null until set, and toString prints the payload under the label data.
 */
package com.ss.bluetooth.data;

public class XsBaseData<T> {
    // 数据
    public T responseData;
    // 响应码
    public int code = 0;

    public int getCode() {
        return code;
    }

    public T getResponseData() {
        return responseData;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResponseData(T responseData) {
        this.responseData = responseData;
    }

    @Override
    public String toString() {
        return "XsBaseData{" + "code=" + code + ", data=" + responseData + '}';
    }
}
