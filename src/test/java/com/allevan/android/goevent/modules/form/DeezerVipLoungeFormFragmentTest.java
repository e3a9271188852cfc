package com.allevan.android.goevent.modules.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J35: the contest form opens the form page of the local server in the app's language, fills in
 * the Deezer account (last name in "name", first name in "prenom") and, once the server thanks,
 * stores that the form was sent and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeezerVipLoungeFormFragmentTest {

    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    @Test
    public void formPageFilledThenCompleted() {
        Context context = RuntimeEnvironment.getApplication();
        new SecureSharedPreferences(GOUtils.getDeezer(), context).edit()
                .putString("id", "42").putString("firstname", "Ann").putString("lastname", "Lee").putString("email", "ann@example.org").apply();

        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, DeezerVipLoungeFormFragment.class)).setup().get();
        DeezerVipLoungeFormFragment fragment = (DeezerVipLoungeFormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        WebView webView = activity.findViewById(R.id.web_view);

        String formUrl = shadowOf(webView).getLastLoadedUrl();
        assertEquals(FormFragment.Companion.buildFormUrl(context, "sample-festival", "sample-token"), formUrl);
        assertTrue(formUrl.startsWith(System.getProperty("goevent.server")));
        assertTrue(formUrl.contains("/lang-0/"));
        String script = fragment.getJavaScriptFunctions();
        assertTrue(script.contains("getElementById('name').value='Lee'"));
        assertTrue(script.contains("getElementById('prenom').value='Ann'"));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, formUrl + "thanks/");

        assertTrue(new SecureSharedPreferences("goevent", context).getBoolean(GOUtils.getDeezerVipLoungeFormCompleted(), false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
