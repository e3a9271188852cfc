package com.allevan.android.goevent.goframework.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * A content update run installs the newer schedule and data package the server publishes and tells
 * the open screens; with the server down nothing changes and the next update may run at once.
 */
@RunWith(RobolectricTestRunner.class)
public class GOUpdateServiceTest {

    @Rule
    public final LocalServerRule local = new LocalServerRule();

    @Test
    public void newerScheduleAndDataAreInstalledAndRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String sql = new String(Files.readAllBytes(Paths.get("src/main/assets/schedule/schedule.sql")), StandardCharsets.UTF_8);
        local.server.publishSchedule(2, sql + "\nINSERT INTO Artists (_id, title) VALUES (99, 'Late Addition');\n");
        local.server.publishData(2, null);
        final List<Integer> types = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                types.add(intent.getIntExtra(GOUpdateService.EXTRA_OTA_TYPE, -1));
            }
        }, new IntentFilter(GOUpdateService.ACTION_OTA));

        GOUpdateManager.from(context).update(true);
        LocalServerRule.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Late Addition", DatabaseUtils.stringForQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                "SELECT title FROM Artists WHERE _id = ?", new String[]{"99"}));
        assertEquals("2", GOAppInfo.INSTANCE.getImagesVersion(context));
        assertTrue(new File(GOFileUtils.getResourcesPath(context), "texts_en.json").isFile());
        assertEquals(List.of(GOUpdateService.OTA_TYPE_SCHEDULE, GOUpdateService.OTA_TYPE_DATA, -1), types);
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
