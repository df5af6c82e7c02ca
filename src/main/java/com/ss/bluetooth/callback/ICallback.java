/*
 * Single-method callback through which SDK operations deliver one result of type T.
 */
package com.ss.bluetooth.callback;

/**
 * 通用结果回调
 */
public interface ICallback<T> {
    void onCall(T t);
}
