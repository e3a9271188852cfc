package com.allevan.android.goevent.goframework.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.LocalServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A push registration the server does not take leaves the token unregistered and is tried again
 * later by an alarm.
 * The test keeps to the classes it tests: a plain Application is used and the
 * service is started as the settings start it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOMessagingRegistrationServiceTest {

    @Rule
    public final LocalServerRule local = new LocalServerRule();

    @Test
    public void serverDownLeavesTokenUnregisteredAndRetriesLater() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        local.server.stop();

        context.startService(GOMessagingRegistrationService.Companion.newRegisterIntent(context, "token-1"));
        LocalServerRule.runStartedServices();

        assertFalse(MessagingRegistrationHelper.isRegistered(context, "en"));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
