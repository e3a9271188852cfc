package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Once the user turns metrics off, nothing is sent, and the choice holds for the next launch.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOMetricsManagerTest {

    @After
    public void forgetManagers() {
        ReflectionHelpers.setStaticField(GOMetricsManager.class, "instance", null);
    }

    @Test
    public void metricsOffSendsNothing() {
        GOMetricsManager metrics = GOMetricsManager.from(RuntimeEnvironment.getApplication());
        metrics.sendView("/settings");
        assertEquals(1, ShadowLog.getLogsForTag("GOMetrics").size());

        metrics.setActive(false);
        forgetManagers();
        metrics = GOMetricsManager.from(RuntimeEnvironment.getApplication());
        metrics.sendView("/settings");
        metrics.sendEvent("favorites", "add", "Opening concert", null);

        assertFalse(metrics.isMetricsEnabled());
        assertEquals(1, ShadowLog.getLogsForTag("GOMetrics").size());
    }
}
