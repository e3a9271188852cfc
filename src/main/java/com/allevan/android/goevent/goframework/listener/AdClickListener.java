package com.allevan.android.goevent.goframework.listener;

import android.view.View;

import com.allevan.android.goevent.goframework.util.GOUrlHelper;

/**
 * Opens the link of an ad banner (an "internal://" link of the app or an outside one).
 */
public class AdClickListener implements View.OnClickListener {

    private final String url;

    public AdClickListener(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        new GOUrlHelper().openUrl(view.getContext(), null, url);
    }
}
