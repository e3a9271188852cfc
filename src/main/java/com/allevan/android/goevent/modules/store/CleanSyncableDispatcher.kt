/*
 * When invoked with no arguments, dispatches a newly built CleanSyncable action to the store it
 * was constructed with.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.StoreType

internal class CleanSyncableDispatcher(
        private val name: String,
        private val manager: StoreManager,
        private val storeType: StoreType<RootState>
) : () -> Unit {
    override fun invoke() = dispatchClean()

    private fun dispatchClean() {
        storeType.dispatch(CleanSyncable())
    }
}
