/*
 * Runnable that calls the fragment's fetchData when run, so the data load can be posted or
 * scheduled.
 */
package com.allevan.android.goevent.modules.ar;

class FetchDataTask implements Runnable {
    final AugmentedRealityFragment fragment;

    FetchDataTask(AugmentedRealityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fetchData();
    }
}
