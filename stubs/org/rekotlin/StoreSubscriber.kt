// Stand-in for ReKotlin (org.rekotlin, not served from Maven Central): told every new state of the store it subscribed to.
package org.rekotlin

interface StoreSubscriber<State> {
    fun newState(state: State)
}
