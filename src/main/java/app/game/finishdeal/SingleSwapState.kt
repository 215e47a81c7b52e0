/*
 * Tracks one player's pass of cards to another seat during the exchange, as a child state of the
 * swap machine. In enter it decides whether to wait, set a target or hand cards over. It records
 * the Swap event carrying the cards and forwards them through the sender. It leaves through exit
 * once the cards are sent or the receiver's animation ends. The parent reads the recorded event
 * and the two-of-clubs flags to publish results and to decide when the deal advances.
 */
package app.game.finishdeal

import ai.GamePlayer
import ai.HeartsGame
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.Card
import game.PlayerType
import services.Analytics
import services.LogLevel
import engine.ActionType
import game.AppState
import game.GameConstants
import engine.GameEvent
import engine.State

class SingleSwapState(
    val from: GamePlayer,
    val to: GamePlayer,
    private val number: Int,
) :
    State() {
    /**
     * Fixed at construction, so it reflects the sender's hand before any cards leave it.
     */
    val fromEligible : Boolean = from.hasTwoOfClubs()
    /**
     * Set only while passing, when the received cards include the two of clubs; it is never
     * cleared here.
     */
    var hasClubTwo: Boolean = false
        private set
    var receivedSwap: GameEvent? = null
        private set

    init {
        println("init GameStateSingleSwap " + from.seatIndex)
    }

    override fun playAfk() {
        if (GameConstants.isEnabled) println("DEBUG_MULTI: afk play exchange")
        // Once a pass has been received the cards are already moving, so no automatic pick is
        // made.
        if (receivedSwap == null) {
            from.swapCards()
        }
        Analytics.instance.log("AFK exchange", LogLevel.Normal)
    }

    override fun canHandle(event: GameEvent): Boolean {
        // && binds tighter than ||, so this accepts the sender's events except ExchangeAnimDone,
        // plus ExchangeAnimDone raised by the receiver.
        return event.playerIndex == from.seatIndex && event.type != ActionType.ExchangeAnimDone || event.type == ActionType.ExchangeAnimDone && to.seatIndex == event.playerIndex
    }

    override fun describe(): String {
        return "GameStateSingleSwap from " + from.name + " to " + to.name + " nb " + this.number
    }

    override fun enter() {
        val deal = AppState.current.deal as HeartsGame
        println("enter GameStateSingleSwap " + from.seatIndex)

        // An AI sender that cannot act yet is parked as waiting and skips prepare; the parent
        // re-enters it later.
        if (!AppState.current.deal.isPlaying && deal.canStartPlay()) {
            if (from.type == PlayerType.AI) {
                this.setWaiting(true)
                return
            }
        }
        prepare()

        // During the swap phase only the human at seat 0 gets a target, and no card moves yet.
        if (AppState.current.deal.isSwapPhase()) {
            if (from.seatIndex == 0) {
                from.setSwapTarget(to)
            }
            return
        }

        if (from.seatIndex == 0 || (deal.canStartPlay() && from.type == PlayerType.AI)) {
            if (from.seatIndex == 0) {
                AppState.current.deal.delayBy()
            }
            from.giveCard(number, to)
        }
    }

    override fun executeEvent(event: GameEvent) {
        when (event.type) {
            ActionType.CardSent -> {
                println("sent GameStateSingleSwap " + from.seatIndex)
                // The human sender leaves after a 300 ms pause outside the swap phase, and passes
                // to a non-human seat leave at once. A pass to seat 0 stays until its
                // ExchangeAnimDone and only publishes its result here.
                if (from.seatIndex == 0 && !AppState.current.deal.isSwapPhase()) {
                    AppState.current.gameViewModel?.viewModelScope?.launch {
                        delay(300)
                        exit()
                    }
                } else if (to.seatIndex != 0) {
                    exit()
                } else {
                    (this.machine as? SwapState)?.publishSwapResult(this)
                }
            }
            ActionType.ExchangeAnimDone -> {
                println("anim GameStateSingleSwap " + from.seatIndex)
                exit()
            }
            ActionType.Swap -> {
                receivedSwap = event
                println("swap GameStateSingleSwap " + from.seatIndex)
                if (AppState.current.deal.isPassing()) {
                    var text = ""
                    for (c in event.cards) {
                        text += " - " + c.label()
                        // Marks that the two of clubs changed hands; publishSwapResult uses this
                        // to choose who is told.
                        if (c.suit == Card.Suit.Club && c.rank == Card.Rank.Two) {
                            hasClubTwo = true
                        }
                    }
                    if (GameConstants.isEnabled) println("DEBUGMULTI: receivedSwap from " + from.name + " to " + to.name + text)
                    Analytics.instance.log("receivedSwap from " + from.name + " to " + to.name + text, LogLevel.Normal)
                }
                from.sendCards(event.cards, to)
            }
            else -> {}
        }
    }

    fun exit() {
        println("exit GameStateSingleSwap " + from.seatIndex)
        // The parent drops this child; null names no follow-up state.
        machine?.onSubStateExit(this, null)
    }
}
