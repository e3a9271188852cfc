/*
 * Wraps the next dispatcher so that each action first logs the current root state at debug level
 * and is then passed on unchanged.
 */
package com.allevan.android.goevent.modules.store

import android.util.Log
import org.rekotlin.Action

internal class StateLoggingMiddlewareFactory(
        private val getState: () -> RootState
) : (Function1<Action, Unit>) -> (Function1<Action, Unit>) {

    override fun invoke(next: (Function1<Action, Unit>)): (Action) -> Unit {
        return { action ->
            Log.d("GoeventStore_State", getState().toString())

            // The log is written before next runs, so it shows the state as it was before this
            // action reached the rest of the chain.
            next(action)
        }
    }

}
