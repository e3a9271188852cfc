/*
 * Run by the manager's scheduler after the fine delay, it passes the fine-location request to the
 * manager's handler thread.
 */
package com.allevan.android.goevent.modules.googlemap.friends.managers;

class FineLocationScheduler implements Runnable {

    final FriendsFinderManager manager;


    FineLocationScheduler( FriendsFinderManager manager ) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.handler.post(new FineLocationTask(this));
    }
}
