/*
 * Keeps one current State and calls onChange after each switch.
 */
package engine

/**
 * The deal's top-level machine: one current state at a time.
 */
class DealMachine(private val onChange: () -> Unit) : StateMachine {
    private var currentState: State? = null

    fun getCurrentState() = currentState

    fun start(state: State?) {
        // The old state is reset before the new one is linked and entered, and onChange runs last
        // so it sees the new state already entered. start(null) leaves no current state.
        currentState?.reset()
        currentState = state
        state?.setParent(this)
        state?.sharedMachine = this
        state?.enter()
        onChange()
    }

    override fun onSubStateExit(state: State, next: State?) {
        // A state that is no longer current can't move the deal on.
        if (state === currentState) start(next)
    }
}
