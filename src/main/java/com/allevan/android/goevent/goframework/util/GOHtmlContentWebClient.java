package com.allevan.android.goevent.goframework.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * For a web view showing the app's own HTML content: a followed link leaves the page and opens
 * outside the app (browser, dialer, mail).
 */
public class GOHtmlContentWebClient extends WebViewClient {

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            final Intent intent = GOLinkRecognizer.getLinkIntent(view.getContext(), new GOLinkRecognizer().getLinkType(url), url);
            if (!(view.getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("GOHtmlContentWebClient", "Cannot open " + url, e);
        }
        return true;
    }
}
