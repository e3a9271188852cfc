/*
 * Runnable that advances the shared launch state machine by one step when the handler runs it.
 */
package com.allevan.android.goevent.root;

class ProcessNextStateRunnable implements Runnable {
    final GOHomeActivity.State state;

    ProcessNextStateRunnable(GOHomeActivity.State state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.processNextState();
    }
}
