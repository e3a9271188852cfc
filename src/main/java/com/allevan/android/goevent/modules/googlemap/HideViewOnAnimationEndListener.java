/*
 * Sets the fragment's footer to INVISIBLE when the animation ends. Unlike GONE, this stops drawing
 * the footer but keeps its layout space.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewOnAnimationEndListener extends AnimatorListenerAdapter {

    final GoogleMapFragment fragment;

    HideViewOnAnimationEndListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        super.onAnimationEnd(animation);
        fragment.footer.setVisibility(View.INVISIBLE);
    }
}
