/*
 * Abstract base for callbacks that carry an Android Context and a CBType. The constructor stores
 * only the context, so type stays null until a subclass or caller assigns the public field.
 */
package com.ss.bluetooth.callback;

import android.content.Context;

import com.ss.bluetooth.ssenum.CBType;

/**
 * 任务抽象类
 *
 */
public abstract class Task<T> implements ICallback<T> {

    public Context context;
    public CBType type;

    public Task(Context context) {
        this.context = context;
    }

    /**
     * Returns the application context of the stored context rather than the stored context itself,
     * so a null passed to the constructor fails here with a NullPointerException.
     */
    public Context getContext() {
        return context.getApplicationContext();
    }

    public CBType getType() {
        return type;
    }
}
