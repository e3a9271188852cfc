/*
 * Dispatches a persist action on the manager's store, then a send-to-user-state action only when
 * shouldSendToUserState() is true, in that order.
 */
package com.allevan.android.goevent.modules.store;

final class StoreDispatchRunnable implements Runnable {

    final StoreManager manager;

    @Override
    public final void run() {
        this.manager.getStore().dispatch(new PersistActionCreatorFunction(manager));

        if (manager.shouldSendToUserState()) {
            this.manager.getStore().dispatch(new SendToUserStateActionCreatorFunction(manager));
        }
    }

    StoreDispatchRunnable(final StoreManager manager) {
        this.manager = manager;
    }

}
