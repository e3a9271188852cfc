/*
 * Builds middleware in the rekotlin shape: given dispatch and getState, it returns a function that
 * wraps the next dispatcher. It ignores both arguments and always returns the shared
 * MiddlewareWrapperFactory, which wraps that next dispatcher in DispatchMiddleware.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

internal object MiddlewareProvider : Function2<Function1<@ParameterName(name = "action") Action, Unit>, Function0<RootState>, Function1<Function1<@ParameterName(name = "action") Action, Unit>, Function1<@ParameterName(name = "action") Action, Unit>>> {
    override fun invoke(
        dispatch: Function1<@ParameterName(name = "action") Action, Unit>,
        getState: Function0<RootState>
    ): Function1<Function1<@ParameterName(name = "action") Action, Unit>, Function1<@ParameterName(name = "action") Action, Unit>> = MiddlewareWrapperFactory
}
