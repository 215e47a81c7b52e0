/*
 * Runs the whole card exchange as a state machine over four child passes, one per seat. enter
 * builds the children from the pass direction and rotates that direction. executeEvent routes each
 * event to the first child that accepts it. Each child's exit returns through onSubStateExit,
 * which removes the child, lets checkEnd decide whether the deal may advance and publishes that
 * child's result. When no child remains, finishSwap picks the holder of the two of clubs and hands
 * control to trick play.
 */
package app.game.finishdeal

import ai.GamePlayer
import ai.HeartsGame
import ai.PassDirection
import androidx.lifecycle.viewModelScope
import com.summitgames.hearts.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import game.PlayerType
import engine.ActionType
import game.AppState
import game.GameConstants
import engine.GameEvent
import engine.State
import engine.StateMachine
import app.App

class SwapState : State(), StateMachine {
    /**
     * Shrinks as children exit; reset empties it.
     */
    private val singleSwaps: ArrayList<SingleSwapState> = ArrayList<SingleSwapState>()
    /**
     * Events that no child accepted on arrival, held so checkEnd can wait on them.
     */
    private val unhandledEvents: ArrayList<GameEvent> = ArrayList<GameEvent>()

    override fun onSubStateExit(state: State, next: State?) {
        val deal = AppState.current.deal

        // An exit from a state that is not a child still runs checkEnd, but the rest is skipped.
        val s = state as? SingleSwapState
        for (i in singleSwaps) {
            if (i == s) {
                singleSwaps.remove(i)
                break
            }
        }
        checkEnd()

        if (s != null) {
            if (s.from.seatIndex == 0) {
                // When the human's own pass ends while other passes already hold received cards,
                // the status line tells the player to wait.
                if (deal.isPassing() && !deal.isSwapPhase()) {
                    for (i in singleSwaps) {
                        if (i.receivedSwap != null) {
                            AppState.current.gameViewModel?.statusText?.value = App.instance.resources.getString(R.string.WAITING_OTHERS)
                            break
                        }                    }
                }
            }
            // finishSwap runs before the last child's result is published, so that publish comes
            // after the hand-over to play.
            if (singleSwaps.size == 0) {
                finishSwap()
            }
            publishSwapResult(s)
        }
    }

    override fun playAfk() {
        // Only the human seat's pass is played automatically.
        for (n in singleSwaps) {
            if (n.from.seatIndex == 0) {
                n.playAfk()
            }
        }
    }

    override fun canHandle(event: GameEvent): Boolean {
        return event.type == ActionType.Swap || event.type == ActionType.CardSent || event.type == ActionType.ExchangeAnimDone
    }

    override fun reset() {
        for (s in singleSwaps) {
            s.reset()
        }
        singleSwaps.clear()
        super.reset()
    }

    override fun describe(): String {
        var text = "State: GameStateSwap - swaps"
        for (x in singleSwaps) {
            text += " - " + x.describe()
        }
        return text
    }

    override fun enter() {
        // Children are built only on the first entry; later entries just wake the ones left
        // waiting.
        if (!this.isEntered) {
            val deal = AppState.current.deal as HeartsGame

            // One swap per player, towards the seat given by the pass direction.
            for (player in deal.players) {
                var destIndex = -1
                // For seat 0, Anticlockwise gives (0+4-1)%4 = 3, Clockwise gives 1 and Opposite
                // gives 2.
                when (deal.getPassDirection()) {
                    PassDirection.Anticlockwise -> {
                        destIndex = (player.seatIndex + 4 - 1) % 4
                    }
                    PassDirection.Clockwise -> {
                        destIndex = (player.seatIndex + 1) % 4
                    }
                    PassDirection.Opposite -> {
                        destIndex = (player.seatIndex + 2) % 4
                    }
                    PassDirection.None -> {}
                }
                singleSwaps.add(SingleSwapState(player as GamePlayer, deal.players[destIndex] as GamePlayer, 3))
            }
            // Rotate the pass direction for the next deal.
            deal.setPassDirection(PassDirection.values()[(deal.getPassDirection().ordinal + 1) % 4])

            for (o in singleSwaps) {
                o.setParent(this)
                o.sharedMachine = sharedMachine
                o.enter()
                // The parent counts as waiting while any child is waiting.
                this.setWaiting(isWaiting || o.isWaiting)
            }
            prepare()
        } else {
            for (o in singleSwaps) {
                if (o.isWaiting) {
                    o.setWaiting(false)
                    o.enter()
                }
            }
        }
    }

    override fun executeEvent(event: GameEvent) {
        // Clearing the trick here matters because checkEnd advances only on an empty trick.
        if (AppState.current.deal.isSwapPhase()) {
            AppState.current.deal.trick.clear()
        }
        // The first child that accepts the event takes it. Events no child accepts are kept until
        // checkEnd drops them.
        for (s in singleSwaps) {
            if (s.canHandle(event)) {
                s.handleEvent(event)
                return
            }
        }
        unhandledEvents.add(event)
    }

    override fun notifyPlayers(event: GameEvent) {
        // Iterates over a copy, so changes to singleSwaps during a child's enter do not disturb
        // the loop.
        val swaps = ArrayList<SingleSwapState>()
        swaps.addAll(singleSwaps)
        if (AppState.current.deal.isPlayingTricks()) {
            for (s in swaps) {
                // During trick play, this re-enters the child whose sender raised the event, and
                // every AI child when the event's value is 0.
                if (s.from.seatIndex == event.playerIndex || s.from.type == PlayerType.AI && event.value == 0) s.enter()
            }
        }
    }

    override val playerIndices: ArrayList<Int>
        get() = arrayListOf(0, 1, 2, 3)

    fun checkEnd() {
        val deal = AppState.current.deal as HeartsGame
        // Children only leave, so a kept event that no remaining child accepts never will be.
        unhandledEvents.removeAll { e -> singleSwaps.none { it.canHandle(e) } }
        // The deal advances only with an empty trick, in the swap phase, and with no kept events.
        if (deal.trick.cards.isEmpty() && deal.isSwapPhase() && unhandledEvents.isEmpty()) {
            var cont = true
            for (swap in singleSwaps) {
                // A child with queued events, or one holding received cards bound for a non-human
                // seat, blocks advancing.
                if (!swap.pendingEvents.isEmpty() || swap.receivedSwap != null && swap.to.seatIndex != 0
                ) {
                    cont = false
                    break
                }
            }
            if (cont) {
                deal.advance()
                // Re-enter the swaps that are still waiting for their cards.
                for (swap in singleSwaps) {
                    if (swap.receivedSwap == null && swap.pendingEvents.isEmpty()) {
                        // The 1 ms delay runs these enters after advance has returned rather than
                        // inside it.
                        App.instance.viewModelScope.launch {
                            delay(1)
                            swap.enter()
                        }
                    }
                }
            }
        }
    }

    fun finishSwap() {
        val deal = AppState.current.deal as HeartsGame
        AppState.current.gameViewModel?.resetUi()
        deal.setExchangeEnabled(false)
        // The first seat holding the two of clubs leads; if there is none, the current player is
        // left unchanged.
        for (i in 0..<deal.players.size) {
            val p = deal.players[i] as GamePlayer
            if (p.hasTwoOfClubs()) {
                deal.setCurrentPlayer(i)
                break
            }
        }
        val player = deal.players.get(deal.currentPlayer)
        deal.startTrick()
        // Passes the new play state to the parent machine as the next state.
        machine?.onSubStateExit(this, GameStatePlay(player as GamePlayer))
    }

    fun publishSwapResult(state: SingleSwapState) {
        val deal = AppState.current.deal
        val receiversIndices = ArrayList<Int>()

        // Someone is told only when the sender held the two of clubs at the start. The receiver is
        // told if that card went in the pass, otherwise the sender; in every other case the list
        // stays empty.
        if (state.fromEligible) {
            if (state.hasClubTwo) {
                receiversIndices.add(state.to.seatIndex)
            }
            else {
                receiversIndices.add(state.from.seatIndex)
            }
        }
        // receivedSwap is still null here when the child never got its Swap event.
        deal.publishEvent(state.receivedSwap, receiversIndices, GameConstants.tracer())
    }
}
