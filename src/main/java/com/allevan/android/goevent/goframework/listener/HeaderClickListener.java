package com.allevan.android.goevent.goframework.listener;

import android.view.View;

import com.allevan.android.goevent.goframework.util.GOUrlHelper;

/**
 * Opens the link of a list header (an "internal://" link of the app or an outside one).
 */
public class HeaderClickListener implements View.OnClickListener {

    private final String url;

    public HeaderClickListener(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        new GOUrlHelper().openUrl(view.getContext(), null, url);
    }
}
