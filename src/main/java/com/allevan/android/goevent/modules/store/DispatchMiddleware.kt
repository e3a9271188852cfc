/*
 * Logging middleware step: writes each action's toString to the debug log, then passes the action
 * unchanged to the next dispatch function.
 */
package com.allevan.android.goevent.modules.store

import android.util.Log

import org.rekotlin.Action
import org.rekotlin.DispatchFunction

internal class DispatchMiddleware(private val next: DispatchFunction) : Function1<Action, Unit> {

    override fun invoke(action: Action) {
        logAction(action)
    }

    fun logAction(action: Action) {
        Log.d("GoeventStore_Action", action.toString())
        next(action)
    }
}
