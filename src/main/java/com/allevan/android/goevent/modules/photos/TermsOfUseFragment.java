/*
 * Shows terms-of-use HTML in a WebView with accept and decline buttons. onCreateView hides the
 * WebView behind a loading state and gives the ARGS_CONTENT string to GCHtmlUtils, which calls
 * back onWebContentPrepared with the prepared HTML. That callback loads the HTML, and
 * LocalContentViewClient then switches to the content state when the page finishes or to the error
 * state on failure. The button actions live in AcceptTermsClickListener and
 * DeclineTermsClickListener, which receive this fragment.
 */
package com.allevan.android.goevent.modules.photos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;

import java.util.Locale;

public class TermsOfUseFragment extends GOFragment implements GCHtmlUtils.OnPrepareWebContentListener {

    /**
     * Album id argument; in this class it only feeds the metrics path.
     */
    public static final String ARGS_ALBUMS_ID = "com.allevan.android.goevent.extra.ALBUMS_ID";
    /**
     * Argument holding the raw content passed to GCHtmlUtils for preparation.
     */
    public static final String ARGS_CONTENT = "com.allevan.android.goevent.extra.CONTENT";

    /**
     * Inner WebView client that switches this fragment's stateful view and WebView according to
     * page load results.
     */
    protected class LocalContentViewClient extends GOHtmlContentWebClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // WebView callbacks can arrive after the fragment's view is gone, so nothing is
            // touched when getView returns null.
            View layout = getView();
            if (layout != null) {
                StatefulView stateView = (StatefulView) getView().findViewById(R.id.stateful_view);
                // Content is revealed only once the page has finished, so the loading state covers
                // the WebView until then.
                stateView.setState(StatefulView.STATE_CONTENT);

                WebView webView = (WebView) getView().findViewById(R.id.web_view);
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            View layout = getView();

            // Same null guard as onPageFinished, for a view destroyed before the error arrives.
            if (layout != null) {
                StatefulView stateView = ((StatefulView) getView().findViewById(R.id.stateful_view));
                stateView.setState(StatefulView.STATE_ERROR);

                WebView viewReference = (WebView) getView().findViewById(R.id.web_view);
                viewReference.setVisibility(View.GONE);
                // Detaching this client stops a later onPageFinished for the failed load from
                // switching the state back to content.
                viewReference.setWebViewClient(null);
            }
        }
    }

    @Override
    public String getMetricsViewName() {
        // The metrics path uses the album id argument, or a fixed no-analytics name when there are
        // no arguments.
        return getArguments() == null ? "NO_ANALYTICS"
                : String.format(Locale.US, "/media/album/%s/terms-of-use", getArguments().getString(ARGS_ALBUMS_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // With no container the fragment creates no view, and the getView null checks elsewhere
        // keep the callbacks from acting.
        if (container == null) {
            return null;
        }
        View layout = inflater.inflate(R.layout.terms_of_use, container, false);
        GOTextManager textManager = GOTextManager.from(getContext());

        WebView webView = (WebView) layout.findViewById(R.id.web_view);
        // JavaScript is enabled for the prepared HTML once it is loaded.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Hidden until LocalContentViewClient.onPageFinished makes it visible.
        webView.setVisibility(View.GONE);

        webView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The client must be set before any content is loaded so that the finish and error
        // callbacks reach this fragment.
        webView.setWebViewClient(new LocalContentViewClient());

        // Preparation starts here; its result arrives in onWebContentPrepared, which needs getView
        // to be non-null.
        GCHtmlUtils.startPreparingWebContent(getContext(), getArguments().getString(ARGS_CONTENT), this);

        /** Stateful View. */
        StatefulView stateView = (StatefulView) layout.findViewById(R.id.stateful_view);
        stateView.setLoadingText(GOTextManager.from(getContext()).getString(110));
        // Stays in the loading state until the page finishes or fails.
        stateView.setState(StatefulView.STATE_LOADING);

        //Button
        Button acceptButton = (Button) layout.findViewById(R.id.button_validate);
        acceptButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(acceptButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        // Accept and decline buttons share the same colours and background; only their text and
        // listeners differ.
        acceptButton.setText(textManager.getString(100));
        acceptButton.setOnClickListener(new AcceptTermsClickListener(this));


        Button declineButton = (Button) layout.findViewById(R.id.button_cancel);
        declineButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(declineButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        declineButton.setText(textManager.getString(101));
        declineButton.setOnClickListener(new DeclineTermsClickListener(this));


        //Toolbar
        View toolbar = layout.findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(GOColorManager.from(getContext()).getColor("toolbar_background"));


        return layout;
    }

    @Override
    public void onWebContentPrepared(String content) {
        // If the view is already gone, the prepared content is dropped.
        View layout = getView();

        if (layout != null) {
            WebView webView = (WebView) layout.findViewById(R.id.web_view);

            // Loads the prepared string as UTF-8 HTML with no base URL, so relative links in it
            // have no base to resolve against.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

}
