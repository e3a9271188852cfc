package com.allevan.android.goevent.derivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.allevan.android.goevent.R;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.android.goevent.modules.ar.AugmentedRealityFragment;
import com.allevan.android.goevent.modules.base.discover.VenueDiscoverFragment;
import com.allevan.android.goevent.modules.base.schedule.ScheduleScreens;
import com.allevan.android.goevent.modules.base.schedule.event.EventsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;
import com.allevan.android.goevent.modules.editorial.DeezerVipLoungeHtmlController;
import com.allevan.android.goevent.modules.form.DeezerVipLoungeFormFragment;
import com.allevan.android.goevent.modules.form.FormFragment;
import com.allevan.android.goevent.modules.journey.FanJourneyWebFragment;
import com.allevan.android.goevent.modules.musicquiz.QuizAudioFragment;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameFragment;
import com.allevan.android.goevent.modules.qrscanner.QRCodeFragment;
import com.allevan.android.goevent.modules.videos.youtube.YoutubeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The feature screens that the left menu does not list have their codes, and the sample content
 * links to each of them (internal:// links of the schedule's descriptions, followed by the detail
 * screens, and of the Deezer VIP lounge pages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureScreensTest {

    @After
    public void forgetManagers() throws Exception {
        ScheduleScreens.forgetManagers();
    }

    @Test
    public void sampleLinksOpenEveryOtherFeatureScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("internal://venuediscover", VenueDiscoverFragment.class);
        screens.put("internal://events", EventsListFragment.class);
        screens.put("internal://allshows", ShowsFullListFragment.class);
        screens.put("internal://ar", AugmentedRealityFragment.class);
        screens.put("internal://photobooth", PhotoFrameFragment.class);
        screens.put("internal://qrcode", QRCodeFragment.class);
        screens.put("internal://videos", YoutubeFragment.class);
        screens.put("internal://form", FormFragment.class);
        screens.put("internal://deezerviplounge", DeezerVipLoungeHtmlController.class);
        screens.put("internal://deezerviploungeform", DeezerVipLoungeFormFragment.class);
        screens.put("internal://audioquiz/https://www.deezer.com/playlist/42", QuizAudioFragment.class);
        screens.put("internal://journey/localhost/journey", FanJourneyWebFragment.class);

        StringBuilder content = new StringBuilder(GOTextManager.from(context).getString(502204, 4, context));
        try (Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(
                "SELECT description FROM Events UNION ALL SELECT description FROM Venues", null)) {
            while (cursor.moveToNext()) {
                content.append(cursor.getString(0));
            }
        }
        Map<String, Class<?>> linked = new LinkedHashMap<>();
        Matcher link = Pattern.compile("href=\"(internal://[^\"]+)\"").matcher(content);
        while (link.find()) {
            Intent intent = GOInternalUrlHelper.getIntent(context, link.group(1));
            assertNotNull(link.group(1), intent);
            assertNotNull(link.group(1), screens.get(link.group(1)));
            assertEquals(screens.get(link.group(1)).getName(), intent.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
            linked.put(link.group(1), screens.get(link.group(1)));
        }
        assertEquals(screens, linked);

        FeatureHelper.FragmentIntent quiz = FeatureHelper.getFragmentIntentForFeature(context, "audioquiz/https://www.deezer.com/playlist/42");
        assertEquals("https://www.deezer.com/playlist/42", quiz.args.getString(QuizAudioFragment.ARGS_URL));
        FeatureHelper.FragmentIntent journey = FeatureHelper.getFragmentIntentForFeature(context, "journey/localhost/journey");
        assertEquals("http://localhost/journey", journey.args.getString(WebContentFragment.ARGS_URL));
    }

    @Test
    public void theMainStageLinkOpensTheArScreen() {
        Context context = RuntimeEnvironment.getApplication();
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                GODetailsIntent.createIntent(context, 4, 1)).setup().get();
        TextView description = activity.findViewById(R.id.description_text_view);
        Spanned text = (Spanned) description.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);

        Intent ar = shadowOf(activity).getNextStartedActivity();
        assertEquals(AugmentedRealityFragment.class.getName(), ar.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
    }
}
