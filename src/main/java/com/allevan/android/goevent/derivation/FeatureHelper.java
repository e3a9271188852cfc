package com.allevan.android.goevent.derivation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;

import com.allevan.android.goevent.modules.ar.AugmentedRealityFragment;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.allevan.android.goevent.modules.base.discover.VenueDiscoverFragment;
import com.allevan.android.goevent.modules.base.maplist.MapsListFragment;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistsListFragment;
import com.allevan.android.goevent.modules.base.schedule.event.EventsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenuesListFragment;
import com.allevan.android.goevent.modules.editorial.DeezerVipLoungeHtmlController;
import com.allevan.android.goevent.modules.form.DeezerVipLoungeFormFragment;
import com.allevan.android.goevent.modules.form.FormFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.journey.FanJourneyWebFragment;
import com.allevan.android.goevent.modules.musicquiz.QuizAudioFragment;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameFragment;
import com.allevan.android.goevent.modules.photos.AlbumsListFragment;
import com.allevan.android.goevent.modules.qrscanner.QRCodeFragment;
import com.allevan.android.goevent.modules.videos.youtube.YoutubeFragment;

import java.util.Locale;

/**
 * The app's features by code (left menu, home screen of table MobileHomeScreen, "internal://"
 * links): "name" or "name/param/param...".
 * <ul>
 * <li>discover: DiscoverFragment</li>
 * <li>artists, shows, venues: ArtistsListFragment, ShowsDailyListFragment, VenuesListFragment; the
 * params "R:ids", "F:ids", "E:ids" (ids comma separated) give the restricted, filter and excluded
 * tag ids, e.g. "venues/R:100005"</li>
 * <li>maps: MapsListFragment; "maps/&lt;map params&gt;" opens one map (getIntentForMapParameters)</li>
 * <li>tickets, infos: the web page of config "tickets_url", "infos_url"</li>
 * <li>network: the photo albums (AlbumsListFragment)</li>
 * <li>url/&lt;address&gt;: the web page of the address</li>
 * <li>playlist: the full audio player (an activity) on config "playlist_url"</li>
 * <li>venuediscover: VenueDiscoverFragment</li>
 * <li>events, allshows: EventsListFragment, ShowsFullListFragment, with the tag params of artists</li>
 * <li>ar: AugmentedRealityFragment</li>
 * <li>photobooth: PhotoFrameFragment</li>
 * <li>qrcode: QRCodeFragment</li>
 * <li>videos: YoutubeFragment, on config "video_webview_url"</li>
 * <li>form: FormFragment</li>
 * <li>deezerviplounge, deezerviploungeform: DeezerVipLoungeHtmlController, DeezerVipLoungeFormFragment</li>
 * <li>audioquiz/&lt;playlist address&gt;: QuizAudioFragment on the playlist</li>
 * <li>journey/&lt;address&gt;: the fan journey's web page (FanJourneyWebFragment)</li>
 * </ul>
 */
public final class FeatureHelper {

    /**
     * A fragment of the app to open, with its arguments.
     */
    public static class FragmentIntent {

        public final Class<? extends GOFragment> clzz;
        public Bundle args;

        public FragmentIntent(Class<? extends GOFragment> clzz, Bundle args) {
            this.clzz = clzz;
            this.args = args;
        }

        public Class<? extends GOFragment> getFragmentClass() {
            return clzz;
        }
    }

    private FeatureHelper() {
    }

    /**
     * Whether the feature can be opened: its code is known and the data it shows is configured.
     */
    public static boolean isFeatureEnabled(Context context, String feature) {
        return getFragmentIntentForFeature(context, feature) != null || getIntentForFeature(context, feature) != null;
    }

    /**
     * The fragment showing the feature; null when the feature is no fragment (see
     * getIntentForFeature) or unknown.
     */
    public static FragmentIntent getFragmentIntentForFeature(Context context, String feature) {
        if (feature == null) {
            return null;
        }
        final String[] parts = feature.split("/", 2);
        final String params = parts.length > 1 ? parts[1] : null;
        switch (parts[0].toLowerCase(Locale.US)) {
            case "discover":
                return new FragmentIntent(DiscoverFragment.class, new Bundle());
            case "artists":
                return new FragmentIntent(ArtistsListFragment.class, getTagArgs(params));
            case "shows":
                return new FragmentIntent(ShowsDailyListFragment.class, getTagArgs(params));
            case "venues":
                return new FragmentIntent(VenuesListFragment.class, getTagArgs(params));
            case "maps":
                return params != null ? getIntentForMapParameters(context, params) : new FragmentIntent(MapsListFragment.class, new Bundle());
            case "tickets":
            case "infos":
                final String url = GOConfigManager.from(context).getString(parts[0].toLowerCase(Locale.US) + "_url");
                return TextUtils.isEmpty(url) ? null : GOIntentHelper.getUrlFragmentIntent(context, url, true);
            case "network":
                return new FragmentIntent(AlbumsListFragment.class, new Bundle());
            case "url":
                return TextUtils.isEmpty(params) ? null : GOIntentHelper.getUrlFragmentIntent(context, params, true);
            case "venuediscover":
                return new FragmentIntent(VenueDiscoverFragment.class, new Bundle());
            case "events":
                return new FragmentIntent(EventsListFragment.class, getTagArgs(params));
            case "allshows":
                return new FragmentIntent(ShowsFullListFragment.class, getTagArgs(params));
            case "ar":
                return new FragmentIntent(AugmentedRealityFragment.class, new Bundle());
            case "photobooth":
                return new FragmentIntent(PhotoFrameFragment.class, new Bundle());
            case "qrcode":
                return new FragmentIntent(QRCodeFragment.class, new Bundle());
            case "videos":
                return TextUtils.isEmpty(GOConfigManager.from(context).getString("video_webview_url")) ? null : new FragmentIntent(YoutubeFragment.class, new Bundle());
            case "form":
                return new FragmentIntent(FormFragment.class, new Bundle());
            case "deezerviplounge":
                return new FragmentIntent(DeezerVipLoungeHtmlController.class, new Bundle());
            case "deezerviploungeform":
                return new FragmentIntent(DeezerVipLoungeFormFragment.class, new Bundle());
            case "audioquiz":
                if (TextUtils.isEmpty(params)) {
                    return null;
                }
                final Bundle quizArgs = new Bundle();
                quizArgs.putString("com.allevan.android.goevent.quizaudio.engine.URL", params);
                return new FragmentIntent(QuizAudioFragment.class, quizArgs);
            case "journey":
                if (TextUtils.isEmpty(params)) {
                    return null;
                }
                final FragmentIntent page = GOIntentHelper.getUrlFragmentIntent(context, params, true);
                return new FragmentIntent(FanJourneyWebFragment.class, page.args);
            default:
                return null;
        }
    }

    /**
     * The activity showing a feature that is no fragment of the main screen; null otherwise.
     */
    public static Intent getIntentForFeature(Context context, String feature) {
        if (feature == null) {
            return null;
        }
        if ("playlist".equalsIgnoreCase(feature.split("/", 2)[0])) {
            final String url = GOConfigManager.from(context).getString("playlist_url");
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            final Bundle args = new Bundle();
            args.putString(GOAudioConstants.ARGS_AUDIO_URL, url);
            args.putSerializable(GOAudioConstants.ARGS_AUDIO_TYPE, GOAudioConstants.AudioType.AudioTypeDeezerPlaylist);
            final Intent intent = createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            return intent;
        }
        return null;
    }

    /**
     * One map: "&lt;map id&gt;" then optional params "F:ids" (tags kept), "E:ids" (tags left out of
     * the filter list) and "S:id" (tag selected first), e.g. "3/F:1,2/S:1".
     */
    public static FragmentIntent getIntentForMapParameters(Context context, String parameters) {
        final String[] params = parameters.split("/");
        final Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", Integer.parseInt(params[0].trim()));
        for (int i = 1; i < params.length; i++) {
            final String param = params[i];
            if (param.startsWith("F:")) {
                args.putIntArray("com.allevan.android.goevent.fragment.ARGS_FILTER_TAG_IDS", parseIds(param));
            } else if (param.startsWith("E:")) {
                args.putIntArray("com.allevan.android.goevent.fragment.ARGS_EXCLUDED_FROM_LIST_TAG_IDS", parseIds(param));
            } else if (param.startsWith("S:")) {
                args.putInt("com.allevan.android.goevent.fragment.ARGS_SELECTED_TAG_ID", parseIds(param)[0]);
            }
        }
        return new FragmentIntent(GoogleMapFragment.class, args);
    }

    /**
     * Shows the fragment alone in a GOOneFragmentActivity.
     */
    public static Intent createModalFragmentActivity(Context context, Class<? extends Fragment> fragmentClass) {
        return createModalFragmentActivity(context, GOOneFragmentActivity.class, fragmentClass, null);
    }

    /**
     * Shows the fragment with args alone in a GOOneFragmentActivity.
     */
    public static Intent createModalFragmentActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        return createModalFragmentActivity(context, GOOneFragmentActivity.class, fragmentClass, args);
    }

    /**
     * Shows the fragment with args alone in the given GCOneFragmentActivity (e.g.
     * GOBlurModalOneFragmentActivity).
     */
    public static Intent createModalFragmentActivity(Context context, Class<? extends GCOneFragmentActivity> activityClass,
                                                     Class<? extends Fragment> fragmentClass, Bundle args) {
        final Intent intent = new Intent(context, activityClass);
        intent.putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        if (args != null) {
            intent.putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS, args);
        }
        return intent;
    }

    private static Bundle getTagArgs(String parameters) {
        final Bundle args = new Bundle();
        if (parameters != null) {
            for (String param : parameters.split("/")) {
                if (param.startsWith("R:")) {
                    args.putIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS", parseIds(param));
                } else if (param.startsWith("F:")) {
                    args.putIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS", parseIds(param));
                } else if (param.startsWith("E:")) {
                    args.putIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS", parseIds(param));
                }
            }
        }
        return args;
    }

    /**
     * The ids of "X:1,2,3".
     */
    private static int[] parseIds(String param) {
        final String[] values = param.substring(2).split(",");
        final int[] ids = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            ids[i] = Integer.parseInt(values[i].trim());
        }
        return ids;
    }
}
