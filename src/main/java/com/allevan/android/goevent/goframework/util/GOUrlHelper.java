package com.allevan.android.goevent.goframework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Opens the links the app shows: its own "internal://" links (GOInternalUrlHelper) and outside
 * ones (GOIntentHelper).
 */
public class GOUrlHelper {

    /**
     * Opens the link, from the fragment when one is given, else from the context. A link to no
     * feature of the app does nothing; a link no app can open throws ActivityNotFoundException.
     */
    public void openUrl(Context context, Fragment fragment, String url) {
        if (url == null) {
            return;
        }
        final Intent intent;
        if (url.regionMatches(true, 0, GOInternalUrlHelper.SCHEME, 0, GOInternalUrlHelper.SCHEME.length())) {
            intent = GOInternalUrlHelper.getIntent(context, url);
        } else {
            intent = GOIntentHelper.getUrlIntent(context, url);
        }
        if (intent == null) {
            return;
        }
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * A copy of the HTML text whose links open through openUrl, so that internal links reach the
     * app's screens. (The text view needs a LinkMovementMethod to follow them.)
     */
    public CharSequence transformedHtmlLinksToControllable(Context context, Spanned spanned) {
        final SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final int start = text.getSpanStart(span);
            final int end = text.getSpanEnd(span);
            final int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ControllableUrlSpan(this, span.getURL()), start, end, flags);
        }
        return text;
    }

    static final class ControllableUrlSpan extends ClickableSpan {

        final GOUrlHelper helper;
        final String url;

        ControllableUrlSpan(GOUrlHelper helper, String url) {
            this.helper = helper;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            helper.openUrl(widget.getContext(), null, url);
        }
    }
}
