package com.allevan.android.goevent.goframework.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.LocalServerRule;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Notifications switched on register the device's push token with the push server, with the
 * app's language; switched off, the token is unregistered. A call the server does not take is
 * tried again later by an alarm.
 * The test keeps to the classes it tests: a plain Application is used and the
 * service is started as the settings start it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOMessagingRegistrationServiceTest {

    @Rule
    public final LocalServerRule local = new LocalServerRule();

    @Test
    public void registrationOnAndOffReachesThePushServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String token = FirebaseInstanceId.getInstance().getToken();

        context.startService(GOMessagingRegistrationService.Companion.newRegisterIntent(context, token));
        LocalServerRule.runStartedServices();
        assertEquals("en", local.server.getPushRegistrations().get(token).get("lang"));
        assertTrue(MessagingRegistrationHelper.isRegistered(context, "en"));

        context.startService(GOMessagingRegistrationService.Companion.newUnregisterIntent(context));
        LocalServerRule.runStartedServices();
        assertFalse(local.server.getPushRegistrations().containsKey(token));
        assertFalse(MessagingRegistrationHelper.isRegistered(context, "en"));
    }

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
