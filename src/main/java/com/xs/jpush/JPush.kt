/*
 * Wraps JPush registration and push on/off calls, and holds the callback and the pending payload
 * that JPushReceiver stores under sp_jpush_water_data.
 */
package com.xs.jpush

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.xs.base.utils.SharedPreferencesUtil

/**
 * 极光推送
 */
object JPush {

    @JvmField
    var callback: JPushCallback? = null

    fun getRegistrationId(context: Context): String {
        return JPushInterface.getRegistrationID(context)
    }

    /**
     * Returns the stored payload, then overwrites it with an empty string, so a second call
     * returns "" until a new push arrives; it also returns "" when nothing was ever stored.
     */
    fun popWaterData(): String {
        val data = SharedPreferencesUtil.getString("sp_jpush_water_data")
        SharedPreferencesUtil.editor.putString("sp_jpush_water_data", "").apply()
        return data ?: ""
    }

    fun setCallback(callback: JPushCallback) {
        this.callback = callback
    }

    fun resumePush(context: Context) {
        JPushInterface.resumePush(context)
    }

    fun stopPush(context: Context) {
        JPushInterface.stopPush(context)
    }
}
