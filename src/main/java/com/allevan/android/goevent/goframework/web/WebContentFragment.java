package com.allevan.android.goevent.goframework.web;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Locale;

/**
 * A web page in a web view: the address of getWebUrl(), or else the HTML of getWebContent()
 * (by default the rich text ARGS_ID, its field 4) put in a page of the app's colours. The
 * stateful view shows loading until the page is drawn, and an error when it cannot be. Links of a
 * page open outside the app (browser, dialer, mail), except, with ARGS_KEEP_DOMAIN, the links to
 * the same site as the address.
 */
public class WebContentFragment extends GOFragment implements GCHtmlUtils.OnPrepareWebContentListener {

    public static final String ARGS_ID = "com.allevan.android.goevent.extra.ID";
    public static final String ARGS_URL = "com.allevan.android.goevent.extra.URL";
    public static final String ARGS_KEEP_DOMAIN = "com.allevan.android.goevent.extra.KEEP_DOMAIN";

    /**
     * The address to show; null to show getWebContent() instead.
     */
    protected String getWebUrl() {
        return getArguments() != null ? getArguments().getString(ARGS_URL) : null;
    }

    /**
     * The HTML (or the address of the HTML) to show when there is no web address.
     */
    protected String getWebContent() {
        if (getArguments() == null || !getArguments().containsKey(ARGS_ID)) {
            return null;
        }
        return GOTextManager.from(getContext()).getString(getArguments().getInt(ARGS_ID), 4, getContext());
    }

    /**
     * The client of a page loaded from getWebUrl().
     */
    protected WebViewClient getWebContentViewClient() {
        if (getArguments() != null && getArguments().getBoolean(ARGS_KEEP_DOMAIN, false)) {
            return new KeepDomainInWebViewContentViewClient();
        }
        return new WebContentViewClient();
    }

    /**
     * The client of the HTML content of getWebContent().
     */
    protected WebViewClient getWebLocalContentViewClient() {
        return new LocalContentViewClient();
    }

    /**
     * Margin in CSS pixels around the body of the HTML content.
     */
    protected int getBodyPadding() {
        return 16;
    }

    @Override
    public String getMetricsViewName() {
        final String name = GOUtils.getNameForType(GOUtils.BaseType.HTML);
        if (getArguments() != null && getArguments().containsKey(ARGS_ID)) {
            return String.format(Locale.US, "/%s/%d", name, getArguments().getInt(ARGS_ID));
        }
        final String url = getWebUrl();
        return url != null ? String.format(Locale.US, "/%s/%s", name, GOMetricsManager.encodeUrlTheMetricsWay(url)) : "NO_ANALYTICS";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflate(inflater, R.layout.web_content, container);

        final StatefulView statefulView = view.findViewById(R.id.stateful_view);
        final GOTextManager textManager = GOTextManager.from(getContext());
        statefulView.setLoadingText(textManager.getString(110));
        statefulView.setErrorTitle(textManager.getString(112));
        statefulView.setState(StatefulView.STATE_LOADING);

        final WebView webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        // Hidden until the page is drawn, so the loading state shows instead of a blank page.
        webView.setVisibility(View.GONE);

        final String url = getWebUrl();
        if (url != null) {
            webView.setWebViewClient(getWebContentViewClient());
            webView.loadUrl(url);
        } else {
            webView.setWebViewClient(getWebLocalContentViewClient());
            GCHtmlUtils.startPreparingWebContent(getContext(), getWebContent(), this);
        }
        return view;
    }

    /**
     * Loads the prepared page (GCHtmlUtils) into R.id.web_view; null content is an error.
     */
    @Override
    public void onWebContentPrepared(String content) {
        final View view = getView();
        if (view == null) {
            return;
        }
        if (content == null) {
            showError();
            return;
        }
        final String page = content.replaceFirst("(?i)</head>",
                String.format(Locale.US, "<style>body{margin:%dpx;}</style></head>", getBodyPadding()));
        ((WebView) view.findViewById(R.id.web_view)).loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    void showPage() {
        final View view = getView();
        if (view != null) {
            ((StatefulView) view.findViewById(R.id.stateful_view)).setState(StatefulView.STATE_CONTENT);
            final WebView webView = view.findViewById(R.id.web_view);
            webView.setVisibility(View.VISIBLE);
            webView.requestFocus();
        }
    }

    void showError() {
        final View view = getView();
        if (view != null) {
            ((StatefulView) view.findViewById(R.id.stateful_view)).setState(StatefulView.STATE_ERROR);
            view.findViewById(R.id.web_view).setVisibility(View.GONE);
        }
    }

    /**
     * Client of a page loaded from its address: shows it once drawn, opens its links outside the
     * app.
     */
    protected class WebContentViewClient extends WebViewClient {

        private boolean mHasError;

        protected WebContentViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mHasError) {
                showPage();
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mHasError = true;
            showError();
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                startActivity(GOLinkRecognizer.getLinkIntent(getContext(), new GOLinkRecognizer().getLinkType(url), url));
            } catch (ActivityNotFoundException e) {
                Log.w("WebContentFragment", "Cannot open " + url, e);
            }
            return true;
        }
    }

    /**
     * Keeps the links to the site of getWebUrl() in the web view; the others open outside.
     */
    protected class KeepDomainInWebViewContentViewClient extends WebContentViewClient {

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final String webUrl = getWebUrl();
            final String host = url != null ? Uri.parse(url).getHost() : null;
            if (host != null && webUrl != null && host.equalsIgnoreCase(Uri.parse(webUrl).getHost())) {
                return false;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Client of the app's own HTML content: shows it once drawn; its links leave the page
     * (GOHtmlContentWebClient).
     */
    protected class LocalContentViewClient extends GOHtmlContentWebClient {

        public LocalContentViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            showPage();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showError();
        }
    }
}
