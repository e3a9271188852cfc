/*
 * Applies each animated value as the map's bottom padding and keeps the other sides at 0. Values
 * must print as integers, because text such as "12.5" makes Integer.parseInt throw.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.animation.ValueAnimator;

class MapPaddingAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final GoogleMapFragment fragment;

    MapPaddingAnimatorUpdateListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        fragment.map.setPadding(0, 0, 0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
    }
}
