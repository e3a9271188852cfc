package com.allevan.android.goevent.modules.editorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.form.DeezerVipLoungeFormFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * J35: the Deezer VIP lounge shows its welcome page without a Deezer session, the form page (with
 * the user's first name) once signed in, and the completed page once the contest form is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeezerVipLoungeHtmlControllerTest {

    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    @After
    public void forgetDeezer() {
        GODeezer.clear();
    }

    @Test
    public void welcomeThenFormThenCompleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new SecureSharedPreferences(GOUtils.getDeezer(), context).edit().putString("firstname", "Ann").apply();
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, DeezerVipLoungeHtmlController.class)).setup().get();
        DeezerVipLoungeHtmlController fragment = (DeezerVipLoungeHtmlController) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        WebView webView = activity.findViewById(R.id.web_view);

        assertTrue(waitForPage(webView, "Sign in with Deezer"));

        // Signed in (the session Deezer's sign-in stores), then the status broadcast.
        context.getSharedPreferences("deezer-session", Context.MODE_PRIVATE).edit().putString("access_token", "token").commit();
        GODeezer.clear();
        context.sendBroadcast(new Intent("com.allevan.android.goevent.goframework.audio.deezer.action.DEEZER_CHANGE_STATUS")
                .putExtra("com.allevan.android.goevent.goframework.audio.deezer.DEEZER_CONNECT_STATUS", true));
        assertTrue(waitForPage(webView, "Enter the contest"));
        assertEquals(502204, fragment.getContentId());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("' Ann';"));

        fragment.presentForm(FeatureHelper.createModalFragmentActivity(context, DeezerVipLoungeFormFragment.class));
        ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        new SecureSharedPreferences("goevent", context).edit().putBoolean(GOUtils.getDeezerVipLoungeFormCompleted(), true).apply();
        shadowOf(activity).receiveResult(form.intent, Activity.RESULT_OK, null);

        assertTrue(waitForPage(webView, "Thank you"));
        assertEquals(502205, fragment.getContentId());
    }

    private static boolean waitForPage(WebView webView, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
            if (page != null && page.data.contains(text)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
