// Stand-in for Google Maps' MapView (the served play-services-maps needs Google Play services,
// which Robolectric lacks, so its MapView never calls back): an empty FrameLayout that hands over
// one GoogleMap keeping markers, overlays, camera and listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The map is handed over later on the main thread, as the real view does; once the view has
     * laid out, the map reports its first camera change, as the real one does.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                post(new Runnable() {
                    @Override
                    public void run() {
                        map.notifyCameraChange();
                    }
                });
            }
        });
    }
}
