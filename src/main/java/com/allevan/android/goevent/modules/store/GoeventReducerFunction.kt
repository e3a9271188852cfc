/*
 * Adapts goeventReducer to a two-argument function object, passing the action and the possibly
 * null state straight through.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

internal object GoeventReducerFunction : Function2<Action, RootState?, RootState> {
    override fun invoke(p1: Action, p2: RootState?): RootState = goeventReducer(p1, p2)
}
