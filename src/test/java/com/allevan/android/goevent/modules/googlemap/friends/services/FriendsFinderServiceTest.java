/*
 * Seeds the local friends-finder server through LocalServerRule with three users, who are friends,
 * and gives a location to Anna only. It sets the account's project id to the one returned for
 * "fb-me". getFriendsList() then starts the request, runStartedServices() runs the services it
 * started, and the manager's friends are read afterwards.
 */
package com.allevan.android.goevent.modules.googlemap.friends.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The friends finder asks the friends-finder server for the positions of the user's friends (the
 * sample festival is on now, so the friends finder is active) and keeps the friends who share one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendsFinderServiceTest {

    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    @Test
    public void friendsPositionsComeFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // addUser returns the user's project id, which becomes the account's id below, so the
        // server answers for "fb-me".
        int me = localServer.server.addUser("fb-me", "Me", null);
        localServer.server.addUser("fb-anna", "Anna", "https://example.org/anna.png");
        localServer.server.addUser("fb-tom", "Tom", "https://example.org/tom.png");
        localServer.server.setFriends("fb-me", "fb-anna", "fb-tom");
        // Only Anna has a location, so Tom must be left out and exactly one friend is expected.
        localServer.server.setLocation("fb-anna", 47.2110, -1.5590);
        GOAccountManager.from(context).setUserProjectId(me);

        FriendsFinderManager manager = FriendsFinderManager.from(context);
        manager.getFriendsList();
        LocalServerRule.runStartedServices();

        List<Friend> friends = manager.getFriends();
        assertEquals(1, friends.size());
        assertEquals("Anna", friends.get(0).getName());
        // Compares coordinates with a 1e-6 tolerance, as the doubles may not round-trip exactly.
        assertEquals(47.2110, friends.get(0).getPosition().latitude, 1e-6);
        assertEquals(-1.5590, friends.get(0).getPosition().longitude, 1e-6);
    }
}
