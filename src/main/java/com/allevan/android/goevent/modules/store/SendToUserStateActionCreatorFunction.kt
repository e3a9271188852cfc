/*
 * Passes a state and store to StoreManager.sendToUserStateActionCreator and returns the action it
 * produces, which may be null.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action
import org.rekotlin.StoreType

internal class SendToUserStateActionCreatorFunction (
        private val manager: StoreManager
) : (RootState, StoreType<RootState>) -> Action? {

    override fun invoke(state: RootState, store: StoreType<RootState>): Action? {
        return manager.sendToUserStateActionCreator(state, store)
    }

}
