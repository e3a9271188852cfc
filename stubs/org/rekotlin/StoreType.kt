// Stand-in for ReKotlin (org.rekotlin, not served from Maven Central): what a store offers to action creators.
package org.rekotlin

interface StoreType<State : StateType> {

    fun dispatch(action: Action)

    /** Runs the action creator on the current state and dispatches what it returns, if anything. */
    fun dispatch(actionCreator: (State, StoreType<State>) -> Action?)
}
