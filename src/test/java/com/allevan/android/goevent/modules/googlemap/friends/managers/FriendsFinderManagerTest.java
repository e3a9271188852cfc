package com.allevan.android.goevent.modules.googlemap.friends.managers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager.OnBoardingManager;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager.OnBoardingManager.Stage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rules of the friends finder: at most 150 friends are kept from an answer, and the onboarding
 * goes location, Facebook, sharing, completed, each stage stored as it is reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendsFinderManagerTest {

    @After
    public void forgetManagers() {
        ReflectionHelpers.setStaticField(FriendsFinderManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GOMapManager.class, "sInstance", null);
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        ReflectionHelpers.setStaticField(GOSQLiteProvider.class, "instance", null);
    }

    @Test
    public void keepsAtMost150Friends() throws Exception {
        JSONObject answer = new JSONObject();
        for (int i = 0; i < 200; i++) {
            answer.put(String.valueOf(i), new JSONObject()
                    .put("latitude", 47.21).put("longitude", -1.56)
                    .put("last_location_update", "2019-07-01T18:30:00")
                    .put("name", "Friend " + i).put("picture", "https://example.org/" + i + ".png"));
        }
        FriendsFinderManager manager = FriendsFinderManager.from(RuntimeEnvironment.getApplication());

        manager.onFriendListRecieved(answer);

        assertEquals(150, manager.getFriends().size());
    }

    @Test
    public void onboardingStagesFollowEachOther() {
        Context context = RuntimeEnvironment.getApplication();
        // No location permission here, so the onboarding starts with the location step.
        assertEquals(Stage.LOCATION_ACTIVATION, OnBoardingManager.currentStage(context));

        assertEquals(Stage.FACEBOOK_LOGIN, OnBoardingManager.nextOnBoardingStage(context));
        assertEquals(Stage.FACEBOOK_LOGIN.id, storedStage(context));
        assertEquals(Stage.SHARING_ACTIVATION, OnBoardingManager.nextOnBoardingStage(context));
        assertEquals(Stage.SHARING_ACTIVATION.id, storedStage(context));
        assertEquals(Stage.COMPLETED, OnBoardingManager.nextOnBoardingStage(context));
        assertEquals(Stage.COMPLETED, OnBoardingManager.currentStage(context));
    }

    private static int storedStage(Context context) {
        return new SecureSharedPreferences("goevent", context).getInt(GOUtils.getFriendsFinderOnboardingStageKey(), 0);
    }
}
