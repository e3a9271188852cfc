package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

/**
 * Intents that open an address: outside the app (browser, dialer, mail) or in the app's web page
 * screen.
 */
public final class GOIntentHelper {

    private GOIntentHelper() {
    }

    /**
     * Opens the address in the app that handles it: a phone number in the dialer, a mail address
     * in a mail app, a web address in the browser. An address without scheme gets "http://".
     */
    public static Intent getUrlIntent(Context context, String url) {
        final GOLinkRecognizer.LinkType type = new GOLinkRecognizer().getLinkType(url);
        return GOLinkRecognizer.getLinkIntent(context, type, url);
    }

    /**
     * The app's web page screen showing the address; with keepDomainInWebView, links to the same
     * site stay in it and the others open outside.
     */
    public static FeatureHelper.FragmentIntent getUrlFragmentIntent(Context context, String url, boolean keepDomainInWebView) {
        final Bundle args = new Bundle();
        args.putString(WebContentFragment.ARGS_URL, GOLinkRecognizer.sanitizeLink(GOLinkRecognizer.LinkType.WEBSITE, url));
        args.putBoolean(WebContentFragment.ARGS_KEEP_DOMAIN, keepDomainInWebView);
        return new FeatureHelper.FragmentIntent(WebContentFragment.class, args);
    }
}
