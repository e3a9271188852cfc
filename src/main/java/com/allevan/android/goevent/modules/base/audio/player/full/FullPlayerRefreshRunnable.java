/*
 * Runnable that makes the full player fragment reload itself, so a reload can be posted or
 * scheduled.
 */
package com.allevan.android.goevent.modules.base.audio.player.full;

final class FullPlayerRefreshRunnable implements Runnable {

    private final AudioPlayerFullFragment fragment;

    FullPlayerRefreshRunnable(AudioPlayerFullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.reload();
    }

}
