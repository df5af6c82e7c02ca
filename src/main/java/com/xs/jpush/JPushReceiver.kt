/*
 * Receives JPush broadcasts and initialises SharedPreferencesUtil on each one before handling the
 * action. For a received or opened notification, it stores the extras JSON for JPush.popWaterData
 * and then notifies JPush.callback. An opened notification also starts the app's launch activity.
 */
package com.xs.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.xs.base.utils.SharedPreferencesUtil
import org.json.JSONException
import org.json.JSONObject

class JPushReceiver : BroadcastReceiver() {


    /**
     * Does nothing when the package has no launch intent; otherwise it restarts the launch
     * activity's task with makeRestartActivityTask, built from the launch component.
     */
    private fun bringAppToFront(context: Context, packageName: String) {
        val pm: PackageManager = context.packageManager
        val launchIntent = pm.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            launchIntent.flags = (Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(Intent.makeRestartActivityTask(launchIntent.component))
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or context throws NullPointerException here.
        val action = intent!!.action
        // Runs before the when, so the editor used in handleWaterPushData is ready.
        SharedPreferencesUtil.init(context!!)
        when (action) {
            JPushInterface.ACTION_MESSAGE_RECEIVED -> {
                Log.d("JPushReceiver", "ACTION_MESSAGE_RECEIVED")
            }
            null -> {}

            JPushInterface.ACTION_REGISTRATION_ID -> {
                Log.d("JPushReceiver", "ACTION_REGISTRATION_ID")
            }

            JPushInterface.ACTION_NOTIFICATION_RECEIVED -> {
                Log.d("JPushReceiver", "ACTION_NOTIFICATION_RECEIVED")
                handleWaterPushData(intent)
            }

            JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                Log.d("JPushReceiver", "ACTION_NOTIFICATION_OPENED")
                // The payload is stored before the activity starts, so the activity can pop it.
                handleWaterPushData(intent)
                // 打开应用
                val launchIntent = context.packageManager!!.getLaunchIntentForPackage(context.packageName)
                if (launchIntent != null) {
                    // Starting an activity from a receiver context needs NEW_TASK;
                    // REORDER_TO_FRONT brings an existing instance forward instead of stacking a
                    // new one.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    context.startActivity(launchIntent)
                }
            }

            else -> {}
        }
    }

    private fun handleWaterPushData(intent: Intent) {
        // Without an extras string, nothing is stored and the callback is not called.
        val rawExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA) ?: return
        val extraJson = extractDataFromExtras(rawExtras)
        SharedPreferencesUtil.editor.putString("sp_jpush_water_data", extraJson).apply()
        JPush.callback?.onWaterDataReceived()
    }

    private fun extractDataFromExtras(data: String?): String {
        // The input is parsed only to validate it and is returned verbatim when it is a JSON
        // object: "{\"a\":1}" stays as is, while "abc", "[1]" or "" become "{}".
        if (data == null || data.isEmpty()) {
            return "{}"
        }
        var result: String = data
        try {
            JSONObject(result)
        } catch (e: JSONException) {
            result = "{}"
        }
        return result
    }

    /**
     * Does nothing when there is no launch intent; otherwise it starts the launch activity in a
     * new task with the action "open_water".
     */
    private fun launchApp(context: Context, packageName: String) {
        Log.d("launch", "handlingMessageReceive launchApp")
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            launchIntent.setAction("open_water")
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(launchIntent)
        }
    }
}
