/*
 * Builds middleware that ignores dispatch and wraps the getState function in a new
 * StateLoggingMiddlewareFactory on each call. The state is read again for every action rather than
 * captured once.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

internal object StateLoggingMiddlewareProvider : Function2<Function1<@ParameterName(name = "action") Action, Unit>, Function0<RootState>, Function1<Function1<@ParameterName(name = "action") Action, Unit>, Function1<@ParameterName(name = "action") Action, Unit>>> {
    override fun invoke(
        dispatch: Function1<@ParameterName(name = "action") Action, Unit>,
        getState: Function0<RootState>
    ): Function1<Function1<@ParameterName(name = "action") Action, Unit>, Function1<@ParameterName(name = "action") Action, Unit>> = StateLoggingMiddlewareFactory(
        getState
    )
}
