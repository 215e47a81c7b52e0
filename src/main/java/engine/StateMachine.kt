/*
 * Defines how a state hands over control; transitionTo is onSubStateExit with the next state
 * always given.
 */
package engine

/**
 * Holds states: a state leaves through onSubStateExit, naming the state that follows, if any.
 */
interface StateMachine {
    fun onSubStateExit(state: State, next: State?)

    fun transitionTo(from: State, to: State) = onSubStateExit(from, to)
}
