package com.allevan.android.goevent.modules.googlemap.friends.managers;

// Requests the fine location updates on the manager's handler thread.
class FineLocationTask implements Runnable {
    final FineLocationScheduler monitor;

    FineLocationTask( FineLocationScheduler monitor ) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // Runs on the manager's handler looper and starts one round of five high-accuracy fixes.
        monitor.manager.requestFineLocationUpdates();
    }
}
