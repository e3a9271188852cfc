package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.notification.BeaconNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A notification raised while the app is in the background is posted with its id in the tap's
 * intent; processed by that id at the user's request, it opens its URL.
 * GoeventApplication and its home activity are not in the build yet (pending/), so a plain
 * Application is used and the started intent is checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GONotificationManagerTest {

    @After
    public void forgetManager() {
        ReflectionHelpers.setStaticField(GONotificationManager.class, "instance", null);
    }

    @Test
    public void notificationProcessedByIdOpensItsUrl() {
        Application application = RuntimeEnvironment.getApplication();
        GONotificationManager manager = GONotificationManager.Companion.getInstance(application);

        manager.notify(new BeaconNotificationBuilder(new BeaconNotificationPayload(
                "stage_news", "Main stage", "Tonight's set times", "https://example.org/stage")));

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Main stage", notification.extras.getString(Notification.EXTRA_TITLE));
        String id = shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(GONotificationManager.EXTRA_NOTIFICATION_ID);

        manager.processNotification(id, true);

        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/stage", opened.getDataString());
    }
}
