package com.allevan.android.goevent.modules.base.audio.player.full;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class FullPlayerTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    FullPlayerTouchListener(AudioPlayerFullFragment fragment) {
        this.gestureDetector = new GestureDetector(fragment.getActivity(), fragment.new FlingListener());
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Every touch event goes through the same detector, which sees a gesture from its down to
        // its up and tells the fragment's FlingListener; the returned flag tells the view whether
        // the event was consumed.
        return gestureDetector.onTouchEvent(motionEvent);
    }

}
