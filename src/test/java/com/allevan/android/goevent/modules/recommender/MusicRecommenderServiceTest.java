/*
 * Drives MusicRecommenderService's Facebook-likes fetch through a started-service intent and
 * checks what it reports through a ResultReceiver. Each test puts the receiver in the intent's
 * GCSyncService.STATUS_RECEIVER extra, then runs the started services through LocalServerRule.
 * After that, codes holds each result code sent, in order, and lastData holds the bundle of the
 * last one. One test first adds a user with likes on the local server and signs the app's account
 * in as that user; the other starts with no account.
 */
package com.allevan.android.goevent.modules.recommender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Service side: the Facebook likes of the user's account as the recommender's source, and
 * the error without an account (the recommendations from the app's start: AudioJobsFromStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicRecommenderServiceTest {

    @Rule
    public final LocalServerRule local = new LocalServerRule();

    /**
     * Every code the service reports, in arrival order. Comparing it with a one-element list also
     * proves the service reported exactly once.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Bundle lastData;

    /**
     * With a null handler, onReceiveResult runs on the thread that calls send, so no looper has to
     * be idled before the asserts read codes and lastData.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
            lastData = resultData;
        }
    };

    @Test
    public void facebookLikesOfTheUsersAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int ann = local.server.addUser("fb-ann", "Ann", "");
        local.server.setLikes("fb-ann", "Aurora Lane", "Electro");
        GOAccountManager.from(context).setFacebookUserId("fb-ann", "token-ann");
        // Ties the app's account to the user added above: the Facebook id and token match the
        // setLikes call, and the project id is the one addUser returned.
        GOAccountManager.from(context).setUserProjectId(ann);

        context.startService(new Intent(context, MusicRecommenderService.class)
                .setAction(MusicRecommenderService.ACTION_FETCH_FB_LIKES)
                .putExtra(GCSyncService.STATUS_RECEIVER, receiver));
        // Runs the started service's work now; codes and lastData hold the service's answer only
        // after this call.
        LocalServerRule.runStartedServices();

        assertEquals(List.of(1), codes);
        // The likes come back in the order setLikes gave them.
        assertArrayEquals(new String[] {"Aurora Lane", "Electro"}, lastData.getStringArray(MusicRecommenderService.RESULT_LIKES));
    }

    @Test
    public void noAccountIsAnError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, MusicRecommenderService.class)
                .setAction(MusicRecommenderService.ACTION_FETCH_FB_LIKES)
                .putExtra(GCSyncService.STATUS_RECEIVER, receiver));
        LocalServerRule.runStartedServices();

        // With no Facebook id or project id set, the service reports code 0. lastData is not
        // checked here.
        assertEquals(List.of(0), codes);
    }
}
