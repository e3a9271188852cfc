package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.notification.BeaconNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A notification raised while the app is in the background is posted with its id in the tap's
 * intent; processed by that id at the user's request, it opens its URL (the inbox and a pushed
 * notification from the app's start: MainMobileJourneysTest, AccountAndNotificationsFromStartTest).
 * The test keeps to the classes it tests: a plain
 * Application is used and the started intent is checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GONotificationManagerTest {

    @Before
    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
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
