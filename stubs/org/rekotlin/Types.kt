// Stand-in for ReKotlin (org.rekotlin, not served from Maven Central): the function types a store is built from.
package org.rekotlin

typealias DispatchFunction = (Action) -> Unit

/** Builds the next state from an action and the current state (null before the first action). */
typealias Reducer<State> = (action: Action, state: State?) -> State

/** Given dispatch and getState, wraps the next dispatch function of the chain. */
typealias Middleware<State> = (DispatchFunction, () -> State?) -> (DispatchFunction) -> DispatchFunction
