/*
 * Gives each deal step two flags. entered is set by prepare and cleared by reset. waiting makes
 * handleEvent store events in pendingEvents instead of running them. The owning machine is
 * attached through setParent. Subclasses override canHandle and executeEvent, and prepare replays
 * the stored events through executeEvent.
 */
package engine

/**
 * A step of the deal. The machine that holds it hands it the events it can handle.
 */
abstract class State {
    private var parent: StateMachine? = null
    private var waiting = false
    private var entered = false
    var sharedMachine: StateMachine? = null

    /** Events handed to the state while it waits; they are played when it is entered again. */
    val pendingEvents = ArrayList<GameEvent>()

    val isWaiting: Boolean
        get() = waiting
    val isEntered: Boolean
        get() = entered
    val machine: StateMachine?
        get() = parent

    fun machine() = parent

    fun setParent(machine: StateMachine?) {
        parent = machine
    }

    fun setWaiting(value: Boolean) {
        waiting = value
    }

    /** Marks the state entered: later entries only resume it. */
    open fun prepare() {
        entered = true
        // Takes from the front, so stored events run oldest first. The list is reread on each
        // pass, so events added while draining also run before prepare returns.
        while (pendingEvents.isNotEmpty()) executeEvent(pendingEvents.removeAt(0))
    }

    open fun enter() {
        prepare()
    }

    open fun reset() {
        entered = false
        waiting = false
    }

    open fun canHandle(event: GameEvent): Boolean = false

    fun accepts(event: GameEvent): Boolean = canHandle(event)

    open fun executeEvent(event: GameEvent) {}

    fun handleEvent(event: GameEvent) {
        if (isWaiting) pendingEvents.add(event) else executeEvent(event)
    }

    open fun notifyPlayers(event: GameEvent) {}

    open fun playAfk() {}

    open val playerIndices: ArrayList<Int>
        get() = ArrayList()

    open fun describe(): String = javaClass.simpleName
}
