/*
 * Whether the system lets this app post notifications (the app's switch in the system settings).
 */
package com.example.xs_flutter_lib;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationsUtils {
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
