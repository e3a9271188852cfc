package com.allevan.android.goevent.goframework.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * A content update run installs the newer data package the server publishes (the newer schedule from
 * the app's start: BackgroundFromStartTest); with the server down nothing changes and the next
 * update may run at once.
 */
@RunWith(RobolectricTestRunner.class)
public class GOUpdateServiceTest {

    @Rule
    public final LocalServerRule local = new LocalServerRule();

    @Test
    public void newerDataPackageIsInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        local.server.publishData(2, null);

        GOUpdateManager.from(context).update(true);
        LocalServerRule.runStartedServices();

        assertEquals("2", GOAppInfo.INSTANCE.getImagesVersion(context));
        assertTrue(new File(GOFileUtils.getResourcesPath(context), "texts_en.json").isFile());
    }

    @Test
    public void serverDownChangesNothingAndAllowsRetry() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        local.server.stop();

        GOUpdateManager.from(context).update(true);
        LocalServerRule.runStartedServices();

        assertEquals(1, GOUpdateService.getCurrentDatabaseVersion(context));
        // The failed run backdates the last update by one interval: a later update() may run.
        Thread.sleep(2);
        GOUpdateManager.from(context).update();
        assertNotNull(shadowOf(context).getNextStartedService());
    }
}
