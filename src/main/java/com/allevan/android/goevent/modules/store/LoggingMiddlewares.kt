/*
 * Two ReKotlin middlewares that write to the debug log: one logs each action before passing it on,
 * and the other passes the action on first, then logs the state read afterwards.
 */
package com.allevan.android.goevent.modules.store

import android.util.Log
import org.rekotlin.Middleware

const val storeLoggingBaseTag = "GoeventStore"

val actionLoggingMiddleware : Middleware<RootState> = { _, _ ->
    { next ->
        { action ->
            Log.d(storeLoggingBaseTag, "Action: $action")
            next(action)
        }
    }
}

val stateLoggingMiddleware : Middleware<RootState> = { _, getState ->
    { next ->
        { action ->
            next(action)
            Log.d(storeLoggingBaseTag, "State: ${getState()}")
        }
    }
}
