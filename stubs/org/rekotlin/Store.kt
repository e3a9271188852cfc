// Stand-in for ReKotlin (org.rekotlin, not served from Maven Central): a small working store. Actions run through the middleware
// chain (first in the list runs first) to the reducer; subscribers hear each changed state.
package org.rekotlin

class Store<State : StateType>(
        private val reducer: Reducer<State>,
        state: State?,
        middleware: List<Middleware<State>> = emptyList()
) : StoreType<State> {

    var state: State? = state
        private set

    private val subscribers = mutableListOf<StoreSubscriber<State>>()

    private val dispatchFunction: DispatchFunction = middleware.foldRight({ action: Action -> reduce(action) }) { m, next ->
        m({ action -> dispatch(action) }, { this.state })(next)
    }

    /** Without a state, the reducer makes the first one from an init action. */
    init {
        if (state == null) {
            dispatch(StoreInit)
        }
    }

    override fun dispatch(action: Action) {
        dispatchFunction(action)
    }

    override fun dispatch(actionCreator: (State, StoreType<State>) -> Action?) {
        val current = state ?: return
        actionCreator(current, this)?.let { dispatch(it) }
    }

    /** The subscriber hears the current state at once, then every change. */
    fun subscribe(subscriber: StoreSubscriber<State>) {
        subscribers.add(subscriber)
        state?.let { subscriber.newState(it) }
    }

    private fun reduce(action: Action) {
        val oldState = state
        val newState = reducer(action, oldState)
        state = newState
        if (newState != oldState) {
            subscribers.toList().forEach { it.newState(newState) }
        }
    }

    private object StoreInit : Action {
        override fun toString() = "StoreInit"
    }
}
