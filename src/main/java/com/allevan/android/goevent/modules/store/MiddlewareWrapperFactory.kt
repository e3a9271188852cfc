/*
 * Forms one link of the middleware chain by wrapping the given next dispatch function in a new
 * DispatchMiddleware on each call.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

internal object MiddlewareWrapperFactory : Function1<Function1<@ParameterName(name = "action") Action, Unit>, Function1<@ParameterName(name = "action") Action, Unit>> {
    override fun invoke(next: Function1<@ParameterName(name = "action") Action, Unit>): (Action) -> Unit = DispatchMiddleware(next)
}
