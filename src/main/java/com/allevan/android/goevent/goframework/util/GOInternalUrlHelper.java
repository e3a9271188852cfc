package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.derivation.FeatureHelper;

/**
 * Links of the app's content to its own screens: "internal://" followed by a feature code (see
 * FeatureHelper), e.g. "internal://artists", "internal://venues/R:1,2", "internal://url/www.example.com".
 */
public final class GOInternalUrlHelper {

    public static final String SCHEME = "internal://";

    private GOInternalUrlHelper() {
    }

    /**
     * Whether the link names a feature the app can open.
     */
    public static boolean isAvailable(Context context, String url) {
        return getIntent(context, url) != null;
    }

    /**
     * The intent opening the link's feature: a screen of the app shown alone (GOOneFragmentActivity)
     * or the feature's activity; null when the link names no feature.
     */
    public static Intent getIntent(Context context, String url) {
        if (url == null || !url.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
            return null;
        }
        final String feature = url.substring(SCHEME.length());
        final FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper.getFragmentIntentForFeature(context, feature);
        if (fragmentIntent != null) {
            return FeatureHelper.createModalFragmentActivity(context, fragmentIntent.getFragmentClass(), fragmentIntent.args);
        }
        return FeatureHelper.getIntentForFeature(context, feature);
    }
}
