/*
 * Robolectric tests that start the app at its home screen and follow the left menu, a home row,
 * the settings and links inside venue and event descriptions to pages built on a WebView, checking
 * which fragment each started intent names and what the WebView loaded or displays. Each test
 * needs the content providers started first, shares the local server rule, and has any Deezer test
 * session cleared afterwards. Navigation helpers return the intent a tap started, open builds a
 * GOOneFragmentActivity from it, and webView, loadedUrl and waitForPage read back what its WebView
 * loaded.
 */
package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.launchHome;
import static com.allevan.android.goevent.AppStart.loadedList;
import static com.allevan.android.goevent.AppStart.positionOf;
import static com.allevan.android.goevent.AppStart.sqlDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.android.goevent.modules.base.schedule.ObjectDetailFragment;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;
import com.allevan.android.goevent.modules.base.settings.SettingsListFragment;
import com.allevan.android.goevent.modules.editorial.AboutFragment;
import com.allevan.android.goevent.modules.editorial.DeezerVipLoungeHtmlController;
import com.allevan.android.goevent.modules.form.DeezerVipLoungeFormFragment;
import com.allevan.android.goevent.modules.form.FormFragment;
import com.allevan.android.goevent.modules.qrscanner.CaptureActivity;
import com.allevan.android.goevent.modules.qrscanner.QRCodeFragment;
import com.allevan.android.goevent.modules.videos.youtube.YoutubeFragment;
import com.deezer.sdk.network.connect.DeezerConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The web pages, the About page, the forms and the Deezer VIP lounge, the videos and the QR page as
 * a user reaches them from the app's start (GoeventApplication, then the launcher activity): the
 * left menu, a home row, the settings, and the internal:// links of the sample venues and events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PagesFromStartTest {

    /**
     * JUnit requires a rule field to be public; the Deezer test reaches the server through
     * localServer.server to publish the account that matches its session token.
     */
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /** Starts the manifest's content providers, as Android does at start. */
    @Before
    public void startContentProviders() throws Exception {
        // As a @Before step this runs ahead of every test body, so the providers exist before any
        // test writes to the database or launches the home screen.
        AppStart.startContentProviders();
    }

    /**
     * Undoes the Deezer session set by the VIP lounge test, so it does not carry into the tests
     * that run after it.
     */
    @After
    public void forgetDeezer() {
        DeezerConnect.setTestSession(null);
        GODeezer.clear();
    }

    /** A url/ home row, then the left menu's tickets and infos show their pages; the settings' About shows the versions. */
    @Test
    public void webPagesFromHomeAndLeftMenuThenAboutFromTheSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL("INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES (?, ?)",
                new Object[] {sqlDate(System.currentTimeMillis() - 1800000), "url/localhost/lineup"});
        // Must come after the insert so the home screen sees the new row.
        MainMobileActivity activity = launchHome();
        assertEquals(WebContentFragment.class, current(activity).getClass());
        assertEquals("http://localhost/lineup", loadedUrl(current(activity)));
        // Each left-menu cell is tagged with its feature key, and the page it loads must match the
        // config entry named key plus "_url", e.g. "tickets" reads "tickets_url".
        for (String feature : new String[] {"tickets", "infos"}) {
            tapLeftMenu(activity, feature);
            assertEquals(GOConfigManager.from(app).getString(feature + "_url"), loadedUrl(current(activity)));
        }

        // The drawer is opened and idled before its settings cell is clicked, as a user would do
        // it.
        activity.showRightMenu();
        idle(1000);
        activity.findViewById(R.id.right_drawer).findViewById(R.id.settings).performClick();
        // Robolectric only records the started intent, so the settings activity is built from it
        // by hand on the following lines; About is reached the same way.
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        idle(1000);
        SettingsListFragment list = (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        list.findPreference(settings.getString(R.string.pref_credits)).performClick();
        GOOneFragmentActivity about = open(shadowOf(settings).getNextStartedActivity(), AboutFragment.class);
        // The About page's HTML is filled in off the main thread, so it is polled for before its
        // versions and project name are checked.
        String page = waitForPage(about, "Data version");
        assertTrue(page.contains("Data version " + GOAppInfo.INSTANCE.getDataVersion(app)));
        assertTrue(page.contains("Product version " + GOAppInfo.INSTANCE.getProductVersionName()));
        assertTrue(page.contains(GOAppInfo.INSTANCE.getProjectName(app)));
        // After the finish callback, here given a null URL, the About web view must be visible.
        shadowOf(webView(about)).getWebViewClient().onPageFinished(webView(about), null);
        assertEquals(View.VISIBLE, webView(about).getVisibility());
    }

    /**
     * The workshop's survey link opens the form page; its VIP lounge link shows the welcome page,
     * Deezer's sign-in the form page with the first name, the contest form filled with the Deezer
     * account's names and, once sent, the completed page.
     */
    @Test
    public void surveyFormAndDeezerVipLoungeFromTheWorkshopLinks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The session token and the token of the account published on the local server must be the
        // same for the sign-in to find Ann.
        DeezerConnect.setTestSession("token-1");
        localServer.server.publishDeezerUser("token-1", 42, "Ann", "Lee", "ann@example.org", 1);
        MainMobileActivity activity = launchHome();
        TextView workshop = openWorkshop(activity);

        GOOneFragmentActivity survey = open(tapLink(workshop, "internal://form"), FormFragment.class);
        // The survey page must load exactly the URL that buildFormUrl gives for the event key with
        // an empty second argument.
        assertEquals(FormFragment.Companion.buildFormUrl(app, "onemusicfest-2019", ""), shadowOf(webView(survey)).getLastLoadedUrl());

        GOOneFragmentActivity lounge = open(tapLink(workshop, "internal://deezerviplounge"), DeezerVipLoungeHtmlController.class);
        WebView page = webView(lounge);
        waitForPage(lounge, "Sign in with Deezer");
        // Simulates the welcome page navigating to the sign-in address, which the lounge's web
        // view client intercepts.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "internal://deezerlogin");
        waitForPage(lounge, "Enter the contest");
        // The finish callback must then load a URL carrying the account's first name, with a space
        // before it inside the quotes.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("' Ann';"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "internal://deezerviploungeform");
        // The contest form is started for a result; its request intent is kept to send that result
        // back to the lounge later.
        ShadowActivity.IntentForResult form = shadowOf(lounge).getNextStartedActivityForResult();
        GOOneFragmentActivity contest = open(form.intent, DeezerVipLoungeFormFragment.class);
        // The fragment's JavaScript is read by reflection; it must set the page's name field to
        // the last name and its prenom field to the first name.
        String filled = ReflectionHelpers.callInstanceMethod(contest.getSupportFragmentManager().findFragmentById(R.id.fragment), "getJavaScriptFunctions");
        assertTrue(filled.contains("getElementById('name').value='Lee'") && filled.contains("getElementById('prenom').value='Ann'"));
        WebView contestPage = webView(contest);
        // Reporting a finished page at the last loaded URL followed by text 502208 must make the
        // contest activity finish, as asserted next.
        shadowOf(contestPage).getWebViewClient().onPageFinished(contestPage,
                shadowOf(contestPage).getLastLoadedUrl() + GOTextManager.from(app).getString(502208));
        assertTrue(contest.isFinishing());
        // Separately built activities do not pass results to each other, so the contest's result
        // code and intent are handed to the lounge under the original request; the lounge then
        // shows its thank-you page.
        shadowOf(lounge).receiveResult(form.intent, shadowOf(contest).getResultCode(), shadowOf(contest).getResultIntent());
        waitForPage(lounge, "Thank you");
    }

    /** The workshop's videos link opens the page of config "video_webview_url". */
    @Test
    public void videosFromTheWorkshopLink() throws Exception {
        MainMobileActivity activity = launchHome();
        GOOneFragmentActivity videos = open(tapLink(openWorkshop(activity), "internal://videos"), YoutubeFragment.class);
        // The videos page must load the config's "video_webview_url" unchanged.
        assertEquals(GOConfigManager.from(activity).getString("video_webview_url"), shadowOf(webView(videos)).getLastLoadedUrl());
    }

    /** The Food Court's QR link opens the QR page with its text; a scanned link opens, a scan that is not one shows the error toast. */
    @Test
    public void qrPageFromTheFoodCourtLinkOpensScannedLinksOnly() throws Exception {
        // Gives the test device a back camera at index 0 and grants the camera permission before
        // the app is launched.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainMobileActivity activity = launchHome();
        tapLeftMenu(activity, "venues/R:100005");
        ListView venues = loadedList(current(activity).getView());
        // The row is found by its title, so the test does not depend on the order of the venues.
        venues.performItemClick(venues, positionOf(venues, "Food Court"), 0);
        idle(1000);
        GOOneFragmentActivity qr = open(tapLink(current(activity).getView().findViewById(R.id.description_text_view), "internal://qrcode"),
                QRCodeFragment.class);
        waitForPage(qr, "QR code");

        // A scanned http link is opened as ACTION_VIEW on the same Uri, with no toast shown.
        Intent opened = scan(qr, "https://example.org/lineup");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/lineup"), opened.getData());
        assertEquals(0, ShadowToast.shownToastCount());
        // A scan that is not a link starts nothing, so scan returns null, and exactly one toast
        // appears, showing text 103702.
        assertNull(scan(qr, "FESTIVAL-2019"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(GOTextManager.from(qr).getString(103702), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** Taps the scan button, then the scanner answers the text; the activity the page then starts, if any. */
    private static Intent scan(GOOneFragmentActivity qr, String text) {
        qr.findViewById(R.id.btn_qrcode_scan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(qr).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent()
                .putExtra(CaptureActivity.SCAN_RESULT, text).putExtra(CaptureActivity.SCAN_RESULT_FORMAT, "QR_CODE"));
        // The scanner's own start comes first.
        Intent started;
        do {
            started = shadowOf(qr).getNextStartedActivity();
        } while (started != null && started.getComponent() != null && CaptureActivity.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    /**
     * Finds the left-menu cell by its tag; assertNotNull fails the test at once when no cell has
     * that tag.
     */
    private static void tapLeftMenu(MainMobileActivity activity, String feature) {
        View cell = activity.findViewById(R.id.left_drawer).findViewWithTag(feature);
        assertNotNull(cell);
        cell.performClick();
        idle(1000);
    }

    /** The left menu's venues, The Forest Stage, then its Songwriting Workshop: the event's description. */
    private static TextView openWorkshop(MainMobileActivity activity) {
        tapLeftMenu(activity, "venues/R:100005");
        ListView venues = loadedList(current(activity).getView());
        venues.performItemClick(venues, positionOf(venues, "The Forest Stage"), 0);
        idle(1000);
        // The list is measured and laid out at a fixed 1080 by 4000 so its rows are bound; without
        // it findViewHolderForAdapterPosition finds no holders, and a row falling outside that
        // height would give a null holder.
        RecyclerView shows = current(activity).getView().findViewById(R.id.shows_recycler);
        shows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        shows.layout(0, 0, 1080, 4000);
        // Clicks only the first row titled Songwriting Workshop; if no row matches, nothing is
        // clicked and the check that a detail fragment is shown fails.
        for (int i = 0; i < shows.getAdapter().getItemCount(); i++) {
            View row = shows.findViewHolderForAdapterPosition(i).itemView;
            if ("Songwriting Workshop".equals(((TextView) row.findViewById(R.id.show_title)).getText().toString())) {
                row.performClick();
                break;
            }
        }
        idle(1000);
        assertEquals(ObjectDetailFragment.class, current(activity).getClass());
        return current(activity).getView().findViewById(R.id.description_text_view);
    }

    /** Taps the description's link to the address; the activity it starts. */
    private static Intent tapLink(TextView description, String url) {
        // Checks every ClickableSpan over the whole description and compares each one's private
        // url field, read by reflection, with the wanted address.
        for (ClickableSpan span : ((Spanned) description.getText()).getSpans(0, description.getText().length(), ClickableSpan.class)) {
            if (url.equals(ReflectionHelpers.getField(span, "url"))) {
                span.onClick(description);
                // The started activity is read from the application's shadow; assertNotNull fails
                // when the span's click starts nothing.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertNotNull(started);
                return started;
            }
        }
        // Reached only when no span in the description carries the address.
        throw new AssertionError(url + " is not linked");
    }

    /** Builds the activity of the intent, which shows the fragment. */
    private static GOOneFragmentActivity open(Intent intent, Class<? extends Fragment> fragment) {
        // The intent must name the expected fragment class before the activity is built; setup()
        // then creates, starts and resumes it.
        assertEquals(fragment.getName(), intent.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        idle(1000);
        return activity;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /**
     * Unlike webView, this reads the web view inside a fragment, here the home activity's current
     * one.
     */
    private static String loadedUrl(Fragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** Waits for the page holding the text (prepared on a thread of its own); its HTML. */
    private static String waitForPage(Activity activity, String text) throws InterruptedException {
        // Up to 100 tries with a 20 ms sleep each, about two seconds plus idling; each try idles
        // the main looper so work posted from the preparing thread can land before the last
        // loadDataWithBaseURL is checked for the text.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(activity)).getLastLoadDataWithBaseURL();
            if (page != null && page.data.contains(text)) {
                return page.data;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no page with " + text);
    }
}
