package com.allevan.android.goevent.modules.base.audio.player.full;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class FullPlayerTouchListener implements View.OnTouchListener {

    private final AudioPlayerFullFragment fragment;

    FullPlayerTouchListener(AudioPlayerFullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Touch events go through the fragment's FlingListener; the returned flag tells the view
        // whether the event was consumed.
        return new GestureDetector(fragment.getActivity(), fragment.new FlingListener()).onTouchEvent(motionEvent);
    }

}
