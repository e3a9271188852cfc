/*
 * Adapts a LatLngInterpolator to Android's TypeEvaluator so ObjectAnimator can animate LatLng
 * values. Each frame's fraction and endpoints go straight to the interpolator, and its result
 * becomes the new position.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

final class LatLngEvaluator implements TypeEvaluator<LatLng> {

    final GoogleMapUtils.LatLngInterpolator latLngInterpolator;

    LatLngEvaluator(GoogleMapUtils.LatLngInterpolator latLngInterpolator) {
        this.latLngInterpolator = latLngInterpolator;
    }

    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        return latLngInterpolator.interpolate(fraction, startValue, endValue);
    }
}
