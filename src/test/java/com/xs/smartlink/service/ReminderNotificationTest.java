/*
 * Checks the foreground_service channel through a Bridges object rather than a launched activity.
 * start must answer true and post one notification whose tap intent opens MainActivity; stop must
 * answer true and leave no notification. The notification list is read between the two calls, each
 * call followed by Bridges.idle(50) before anything is checked.
 */
package com.xs.smartlink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.xs.smartlink.Bridges;
import com.xs.smartlink.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.flutter.embedding.engine.dart.DartSide;

@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {
    @Test
    public void foregroundServiceChannelShowsAndRemovesTheReminder() throws Exception {
        Bridges b = new Bridges();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        DartSide.Answer start = b.dart.call("foreground_service", "start", null);
        Bridges.idle(50);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        DartSide.Answer stop = b.dart.call("foreground_service", "stop", null);
        Bridges.idle(50);

        assertEquals(true, start.value);
        assertEquals(1, shown.size());
        // shadowOf on the contentIntent gives back the Intent the PendingIntent was built from,
        // and its component must be MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(true, stop.value);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
