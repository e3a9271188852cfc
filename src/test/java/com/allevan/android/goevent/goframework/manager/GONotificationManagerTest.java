package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.allevan.android.goevent.LocalServerRule;

import com.allevan.android.goevent.goframework.notification.BeaconNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * A notification raised while the app is in the background is posted with its id in the tap's
 * intent; processed by that id at the user's request, it opens its URL. The inbox is fetched from
 * the alerts server, and a notification the app does not know yet is fetched by its id and comes
 * up in a dialog over the open app.
 * The test keeps to the classes it tests: a plain
 * Application is used and the started intent is checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GONotificationManagerTest {

    @Rule
    public final LocalServerRule local = new LocalServerRule();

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

    @Test
    public void inboxIsFetchedAndANewNotificationComesUpInTheOpenApp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        GONotificationManager manager = GONotificationManager.Companion.getInstance(application);
        application.registerActivityLifecycleCallbacks(manager);
        local.server.addNotification("Doors open", "Gates open at 4 pm", "");

        boolean[] fetched = {false};
        manager.refreshNotifications(null, () -> fetched[0] = true);
        waitUntil(() -> fetched[0]);
        assertEquals(1, manager.getNotificationsList().size());
        assertEquals("Doors open", manager.getNotificationsList().get(0).getTitle());

        Robolectric.buildActivity(Activity.class).setup();
        String id = local.server.addNotification("Set times changed", "Main stage runs late", "https://example.org/times");
        manager.processNotification(id, false);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Set times changed", shadowOf(dialog).getTitle().toString());
    }

    /** Runs the main looper until the condition holds (the fetch runs on a background thread). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
