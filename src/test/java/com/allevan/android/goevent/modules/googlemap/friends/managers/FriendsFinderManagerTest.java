/*
 * Feeds FriendsFinderManager a 200-entry friends answer built in memory, with no server, and
 * checks that onFriendListRecieved keeps only 150 of them. All entries share one position and
 * timestamp, so only their number matters.
 */
package com.allevan.android.goevent.modules.googlemap.friends.managers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allevan.android.goevent.LocalServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A rule of the friends finder: at most 150 friends are kept from an answer (the onboarding and the
 * friends' positions from the app's start: MapsFromStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendsFinderManagerTest {

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void keepsAtMost150Friends() throws Exception {
        // Keys run from "0" to "199"; each value carries latitude, longitude, last update, name
        // and picture fields.
        JSONObject answer = new JSONObject();
        for (int i = 0; i < 200; i++) {
            answer.put(String.valueOf(i), new JSONObject()
                    .put("latitude", 47.21).put("longitude", -1.56)
                    .put("last_location_update", "2019-07-01T18:30:00")
                    .put("name", "Friend " + i).put("picture", "https://example.org/" + i + ".png"));
        }
        FriendsFinderManager manager = FriendsFinderManager.from(RuntimeEnvironment.getApplication());

        manager.onFriendListRecieved(answer);

        // 200 friends went in and 150 must remain.
        assertEquals(150, manager.getFriends().size());
    }
}
