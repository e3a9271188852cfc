/*
 * Static map helpers: a pluggable LatLng interpolation, a marker animation built on it, and a
 * spherical destination-point calculation. animateMarker wraps the interpolator in LatLngEvaluator
 * so that an ObjectAnimator can drive the marker's position property.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.animation.ObjectAnimator;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GoogleMapUtils {

    public interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class Linear implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Interpolates in a straight line on raw degrees. For example, fraction 0.5
                // between (0, 0) and (10, 20) gives (5, 10).
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double dLng = (b.longitude - a.longitude) * fraction + a.longitude;
                return new LatLng(lat, dLng);
            }
        }
    }

    public static void animateMarker(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        // This reflective property goes through Marker's getPosition and setPosition. Given a
        // single target value, the animator reads the marker's current position as the start.
        final Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        final LatLngEvaluator evaluator = new LatLngEvaluator(latLngInterpolator);
        final ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, evaluator, toPosition);
        animator.setDuration(1200L);
        animator.start();
    }

    /**
     * Returns the point reached from 'from' after travelling distance metres along a great circle,
     * starting at heading degrees clockwise from north. For example, 111195 m from (0, 0) at
     * heading 0 gives about (1, 0), because one degree of arc is about 111195 m at this radius.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        // Angular distance on a sphere of the Earth's mean radius in metres
        distance /= 6371009;
        heading = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double sinFromLat = Math.sin(fromLat);
        double sinDistanceCosFromLat = sinDistance * Math.cos(fromLat);
        // The destination latitude comes from the spherical law of cosines. atan2 then gives the
        // longitude change with the correct quadrant.
        double sinLat = cosDistance * sinFromLat + Math.cos(heading) * sinDistanceCosFromLat;
        double dLng = Math.atan2(sinDistanceCosFromLat * Math.sin(heading), cosDistance - sinFromLat * sinLat);

        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
    }
}
