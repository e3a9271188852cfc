package com.allevan.android.goevent.modules.base.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A favourite starred on Ann's device is synced to her account, and on her friend Bob's device the
 * friends' favourites list it (Ann shares hers). The account manager starts the sync services as
 * the app does; the two devices are the same app used by one user, then the other.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendsFavoritesTest {

    @Rule
    public final LocalServerRule local = new LocalServerRule();

    @Test
    public void favouriteStarredByAFriendIsListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int ann = local.server.addUser("fb-ann", "Ann", "");
        int bob = local.server.addUser("fb-bob", "Bob", "");
        local.server.setFriends("fb-ann", "fb-bob");
        GOAccountManager account = GOAccountManager.from(context);

        // Ann's device
        account.setFacebookUserId("fb-ann", "token-ann");
        account.setUserProjectId(ann);
        GOFavoriteManager.from(context).edit().addBaseObject(GOUtils.BaseType.ARTIST, 5, "Aurora Lane").commit();
        account.update(true);
        LocalServerRule.runStartedServices();
        assertTrue(local.server.isFavorite("fb-ann", GOUtils.BaseType.ARTIST, 5));

        // Bob's device
        account.onFacebookLoggedOff();
        account.setFacebookUserId("fb-bob", "token-bob");
        account.setUserProjectId(bob);
        account.update(true);
        LocalServerRule.runStartedServices();

        JSONArray friends = new JSONArray(new SecureSharedPreferences(GOUtils.getFiendsFavoritePrefsKey(), context)
                .getString("friends_favorites", "[]"));
        JSONObject friend = friends.getJSONObject(0);
        assertEquals("Ann", friend.getString("name"));
        assertEquals(5, friend.getJSONArray("favorites").getJSONObject(0).getInt("object_id"));
    }
}
