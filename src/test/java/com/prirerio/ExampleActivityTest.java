/*
 * Follows one push from end to end. The example activity starts registration, and a RECEIVE
 * broadcast becomes a notification with the pushed title, text and icon. Opening that notification
 * shows the example with the date, title, message and URL.
 */
package com.prirerio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirerio.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void aPushOpensTheExampleWithItsFields() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup runs onCreate, whose registToken starts the REGISTER checked next.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.prirerio")
                .putExtra("title", "Sale").putExtra("message", "Half price today").putExtra("url", "http://example.com/sale"));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services without running them, so the queued intent is
        // handled here.
        Robolectric.buildIntentService(CorePushIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        // Reads the notification posted under id 0.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Sale", shadowOf(notification).getContentTitle().toString());
        assertEquals("Half price today", shadowOf(notification).getContentText().toString());
        assertEquals(android.R.drawable.stat_notify_chat, notification.icon);

        // Sending its content intent records an activity start that carries the push, which then
        // builds a second example activity.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        ViewGroup content = Robolectric.buildActivity(ExampleActivity.class, opened).setup().get().findViewById(android.R.id.content);
        // setContentView made the TextView the content frame's only child; its lines follow the
        // order onCreate joins them in.
        String[] shown = ((TextView) content.getChildAt(0)).getText().toString().split("\n");
        // The date isn't fixed, so only its digit pattern is checked.
        assertTrue(shown[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Sale", shown[1]);
        assertEquals("Half price today", shown[2]);
        assertEquals("http://example.com/sale", shown[3]);
    }
}
