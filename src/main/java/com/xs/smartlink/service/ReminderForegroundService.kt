/*
 * Runs a foreground service whose only job is to keep an ongoing, low-priority notification on
 * screen. The companion's start and stop methods send intents to the service. onCreate creates the
 * notification channel and then calls startForeground. onStartCommand returns START_STICKY, so the
 * system may recreate the service after killing it, and binding is refused.
 */
package com.xs.smartlink.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.xs.smartlink.MainActivity
import com.xs.smartlink.R

class ReminderForegroundService : Service() {

    companion object {
        private const val CHANNEL_ID = "reminder_foreground_channel"
        private const val NOTIFICATION_ID = 9999

        fun start(context: Context) {
            val intent = Intent(context, ReminderForegroundService::class.java)
            // From Android O, a service started this way must call startForeground shortly
            // afterwards, which onCreate does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            context.stopService(
                Intent(context, ReminderForegroundService::class.java)
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        // On O and later, the channel has to exist before startForeground posts a notification on
        // it, so this call must come first.
        createNotificationChannel()

        startForeground(
            NOTIFICATION_ID,
            createNotification()
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Does no work per start. Repeated start calls reach the same running instance, whose
        // onCreate ran only once.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O; on older versions the builder's
        // CHANNEL_ID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "提醒服务",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "保持提醒服务运行"
                setShowBadge(false)
            }

            getSystemService(NotificationManager::class.java)
                ?.createNotificationChannel(channel)
        }
    }

    private fun createNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and refreshes the same
        // PendingIntent. Tapping the notification opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("提醒服务运行中")
            .setContentText("点击打开应用")
            .setSmallIcon(R.drawable.jpush_notification_icon)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }
}
