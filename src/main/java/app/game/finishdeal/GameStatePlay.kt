/*
 * Runs one seat's turn in a Hearts trick as a state in a state machine; each GameStatePlay
 * instance is bound to one player and handles that seat's Play and PlayDone events. A Play event
 * records the card, updates hearts-broken and sounds, and sets whether the deal awaits input.
 * PlayDone then calls resolveTrick, which adds the card to the shared current trick held by
 * AppState's deal. An unfinished trick passes the turn to the next seat through a fresh
 * GameStatePlay; a full trick is scored, its winner leads next, and the machine moves to another
 * GameStatePlay or to GameStateFinishDeal. Outside auto-turn mode these steps run in view-model
 * coroutines after short delays; in auto-turn mode they run at once.
 */
package app.game.finishdeal

import ai.EventLogger
import ai.HeartsGame
import ai.GamePlayer
import ai.GameRule
import ai.RankedCard
import androidx.lifecycle.viewModelScope
import com.summitgames.hearts.R
import hearts.ui.GameViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import util.TimeUtils
import model.Card
import cardgame.BaseGameViewModel
import game.PlayerType
import hearts.stateMachine.GameStateFinishDeal
import services.Analytics
import services.LogLevel
import services.SoundManager
import engine.ActionType
import game.AppState
import game.GameConstants
import engine.GameEvent
import engine.State
import app.App
import java.lang.ref.WeakReference

class GameStatePlay(private val player: GamePlayer) : State() {
    /**
     * Set by the first Play event. Because each turn gets a new GameStatePlay, this flag only
     * rejects a repeated Play for this one turn.
     */
    private var hasPlayed = false
    /**
     * Holds the first card of the Play event; resolveTrick and describe read it later, so a Play
     * must arrive before PlayDone.
     */
    private var lastCard: Card? = null

    override fun canHandle(event: GameEvent): Boolean {
        // Only this seat's Play and PlayDone events are accepted; PlayDone is accepted every time,
        // but Play is accepted only until one has been handled.
        if ((event.getType() === ActionType.Play || event.getType() === ActionType.PlayDone) && event.getPlayerIndex() == player.getSeatIndex()) {
            return !(event.getType() === ActionType.Play && hasPlayed)
        }
        return false
    }

    override fun executeEvent(event: GameEvent) {
        if (event.getType() === ActionType.Play) {
            val deal: HeartsGame = AppState.get().deal as HeartsGame
            hasPlayed = true
            var cardsString: String = ""
            for (card in event.getCards()) {
                cardsString += " - " + card.label()
            }
            // Only the first card of the event joins the trick, even when the event carries
            // several cards.
            lastCard = event.getCards().first()
            if (GameConstants.debug()) {
                println("DEBUGMULTI: receivedPlay " + cardsString + " from " + player.getName() + " current = " + player.getName())
            }
            Analytics.instance().log("receivedPlay" + cardsString + " from " + player.getName() + " current = " + player.getName(), LogLevel.Normal)
            player.playCards(event.getCards())
            // Sounds are skipped in auto-turn mode, but the hearts-broken flag below is still set.
            if ((lastCard as RankedCard?)!!.isQueenOfSpades() && !deal.isAutoTurn()) {
                SoundManager.instance().playQueenSound()
            }
            if (lastCard!!.getSuit() === Card.Suit.Heart && !deal.isHeartsBroken()) {
                deal.setHeartsBroken(true)
                if (!deal.isAutoTurn()) SoundManager.instance().playHeartsBrokenSound()
            }

            // Because && binds tighter than ||, seat 0 always sets awaiting input, while any other
            // seat sets it only when it is an AI and the deal is active.
            val awaitingInput: Boolean = player.getSeatIndex() == 0 || player.getType() === PlayerType.AI && AppState.get().deal.isActive()
            AppState.get().deal.setAwaitingInput(awaitingInput)
        } else if (event.getType() === ActionType.PlayDone) {
            resolveTrick()
        }
    }

    override val playerIndices: ArrayList<Int>
        get() = arrayListOf<Int>(player.getSeatIndex())

    /**
     * Re-enters for an event aimed at this seat, or for any event with turn index 0 when this seat
     * is an AI, but only while the deal is active.
     */
    override fun notifyPlayers(event: GameEvent) {
        if (AppState.get().deal.isActive() && (player.getSeatIndex() == event.getPlayerIndex()
                    || (event.getTurnIndex() == 0 && player.getType() === PlayerType.AI))) {
            enter()
        }
    }

    override fun enter() {
        val deal: HeartsGame = AppState.get().deal as HeartsGame

        // An AI seat whose round is still running starts its turn at once and returns early, so
        // refreshSeats is not called for it.
        if (!deal.isRoundOver() && deal.canStartPlay() && player.getType() === PlayerType.AI) {
            scheduleAiTurn(true)
            return
        }

        // In auto-turn mode no turn is started here, yet the turn indicators are still refreshed
        // below.
        if (!deal.isAutoTurn()) {
            if (player.getSeatIndex() == 0) {
                deal.resetTimer() // reset turn timer
                player.startTurn(deal.turnDelay(), deal.canStartPlay())
            } else {
                player.startTurn(GameConstants.turnDelay(), deal.canStartPlay())
            }
        }
        refreshSeats()
    }

    // plays the current trick for the local player if they have not played yet
    override fun playAfk() {
        // Delegates the card choice to startAiTurn with the current trick; other seats never
        // autoplay through this path.
        if (player.getSeatIndex() == 0 && !hasPlayed) {
            val deal: HeartsGame = AppState.get().deal as HeartsGame
            if (GameConstants.debug()) {
                println("DEBUG_MULTI: afk play autoplay")
            }
            Analytics.instance().log("AFK autoplay", LogLevel.Normal)
            player.startAiTurn(deal.getCurrentTrick())
        }
    }

    fun resolveTrick() {
        val deal: HeartsGame = AppState.get().deal as HeartsGame
        val rule: GameRule = AppState.get().rule as GameRule

        // the played card takes the lead if it follows the led suit and no card of that suit ranks higher
        val leadCard: Card? = if (deal.getCurrentTrick().isEmpty()) null else deal.getCurrentTrick().first()
        // The played card is compared before it is added to the trick, so the loop only checks the
        // cards already there.
        if (leadCard != null && lastCard != null && lastCard!!.getSuit() === leadCard.getSuit()) {
            var highestCard: Boolean = true
            for (i in 0 until deal.getCurrentTrick().size) {
                if (lastCard!!.getSuit() === deal.getCurrentTrick().get(i).getSuit() && (lastCard!!.getOrder() < deal.getCurrentTrick().get(i).getOrder())) {
                    highestCard = false
                }
            }
            if (highestCard) deal.setTrickLeader(player.getSeatIndex())
        } else if (deal.getCurrentTrick().isEmpty()) {
            deal.setTrickLeader(deal.getCurrentPlayerIndex())
        }

        deal.getCurrentTrick().add(lastCard!!)
        // The delayed coroutines reach this state only through a weak reference, so they do
        // nothing if the state has been collected.
        val stateRef = WeakReference<GameStatePlay?>(this@GameStatePlay)

        // Example with 4 players: after the 3rd card the turn passes on; the 4th card completes
        // the trick and it is scored.
        if (deal.getCurrentTrick().size < deal.getPlayerCount()) {
            if (deal.isAutoTurn()) {
                passTurn()
            } else {
                val viewModel: BaseGameViewModel? = AppState.get().viewModel

                viewModel?.viewModelScope?.launch {
                     delay(TimeUtils.toMillis(0.1))
                     val state: GameStatePlay? = stateRef.get()
                     if (state != null) state.passTurn()
                }
            }
        } else {
            deal.setFirstPlayPending(false)
            // Penalty points are taken from the trick before it is recorded and cleared below.
            val trickPointSum = deal.penaltyPoints(deal.getCurrentTrick())
            deal.addTrick(deal.getCurrentTrick(), deal.getCurrentPlayerIndex())

            deal.getCurrentTrick().clear()
            // The trick leader, who won the trick, becomes the current player and leads the next
            // trick.
            deal.setCurrentPlayerIndex(deal.getTrickLeader())
            val winningPlayer: GamePlayer = deal.getPlayers().get(deal.getCurrentPlayerIndex()) as GamePlayer
            var collectAll = false
            val totalPenaltyPoints = deal.totalPenaltyPoints()

            // For example, a winner holding 5 cards while no penalty points remain anywhere (total
            // 0) triggers collectAll, as long as the logger or collect-all option is on; with one
            // card left it never triggers.
            if ((EventLogger.get().isEnabled() || deal.isCollectAllEnabled()) && winningPlayer.getHand().getCards().size > 1 && (totalPenaltyPoints == 0 || deal.canCollectAll(winningPlayer))) {
                collectAll = true
            }
            // Auto-turn applies scoring, card collection and the transition at once, with no
            // delays.
            if (deal.isAutoTurn()) {
                if (trickPointSum > 0) {
                    (deal.getPlayers().get(deal.getTrickLeader()) as GamePlayer).addScore(trickPointSum)
                }

                AppState.get().viewModel?.collectCardsTo(deal.getTrickLeader())

                (AppState.get().viewModel as GameViewModel).interactive.value = true
                if (collectAll) {
                    winningPlayer.addScore(totalPenaltyPoints)
                    machine()?.transitionTo(this@GameStatePlay, GameStateFinishDeal(true))
                } else {
                    // If the next leader holds no cards, the deal is over.
                    if ((deal.getPlayers().get(deal.getCurrentPlayerIndex()) as GamePlayer).getHand().getCards().size == 0) {
                        machine()?.transitionTo(this@GameStatePlay, GameStateFinishDeal(false))
                    } else {
                        machine()?.transitionTo(this@GameStatePlay, GameStatePlay(deal.getPlayers().get(deal.getCurrentPlayerIndex()) as GamePlayer))
                    }
                }
            } else {
                // This 0.5 s step awards the trick points and collects the cards. When collectAll
                // holds, it also finishes the deal.
                AppState.get().viewModel?.viewModelScope?.launch {
                     delay(TimeUtils.toMillis(0.5)) // 0.5 seconds delay
                     val state: GameStatePlay? = stateRef.get()
                     if (state != null) {
                        if (trickPointSum > 0) {
                            (deal.getPlayers().get(deal.getTrickLeader()) as GamePlayer).addScore(trickPointSum)
                        }
                        AppState.get().viewModel?.collectCardsTo(deal.getTrickLeader())

                        // The round state is reset only in this delayed path, after the cards are
                        // collected.
                        deal.resetRoundState()

                        (AppState.get().viewModel as GameViewModel).interactive.value = true

                        if (collectAll) {
                            winningPlayer.addScore(totalPenaltyPoints)
                            // Turn indicators are updated for every seat except seat 0.
                            for (player in deal.getPlayers()) {
                                if (player.getSeatIndex() != 0) {
                                    (player as GamePlayer).updateTurnIndicator()
                                }
                            }

                            val message = AppState.get().viewModel?.getMessage()
                            // Picks the message: no penalty points left, the local player takes
                            // all, or a named opponent takes all.
                            if (totalPenaltyPoints == 0) {
                                message?.value = App.get().getResources().getString(R.string.NO_MORE_PTS)
                            } else {
                                if (winningPlayer.getSeatIndex() == 0) {
                                    message?.value = App.get().getResources().getString(R.string.YOU_TAKE_ALL)
                                } else {
                                    message?.value = App.get().getResources().getString(R.string.TAKE_ALL, winningPlayer.getName())
                                }
                            }
                            state.machine()?.transitionTo(state, GameStateFinishDeal(true))
                        }
                    }
                }
                if (!collectAll) {
                    // The move to the next player or the deal's end waits 1.0 s, so it follows the
                    // 0.5 s scoring step. It is not launched when collectAll holds, because the
                    // earlier coroutine already moves to GameStateFinishDeal.
                    AppState.get().viewModel?.viewModelScope?.launch {
                         delay(TimeUtils.toMillis(1.0))
                         val state: GameStatePlay? = stateRef.get()
                         if (state != null) {
                            // The result is saved before moving to the next state.
                            deal.saveResult()
                            if ((deal.getPlayers().get(deal.getCurrentPlayerIndex()) as GamePlayer).getHand().getCards().size == 0) {
                                state.machine()?.transitionTo(state, GameStateFinishDeal(false))
                            } else {
                                state.machine()?.transitionTo(state, GameStatePlay(deal.getPlayers().get(deal.getCurrentPlayerIndex()) as GamePlayer))
                            }
                        }
                    }
                }
            }
        }
    }

    private fun scheduleAiTurn(turnStart: Boolean) {
        player.startTurn(GameConstants.turnDelay(), turnStart)
    }

    private fun refreshSeats() {
        player.updateTurnIndicator()
        AppState.get().viewModel?.refreshTurn()
    }

    private fun passTurn() {
        val deal: HeartsGame = AppState.get().deal as HeartsGame
        // Seats wrap around by player count; with 4 players, seat 3 passes to seat 0.
        deal.setCurrentPlayerIndex((deal.getCurrentPlayerIndex() + 1) % deal.getPlayerCount())
        val machine = this.machine()
        if (machine != null) {
            val nextPlayer: GamePlayer = deal.getPlayers().get(deal.getCurrentPlayerIndex()) as GamePlayer
            machine.transitionTo(this@GameStatePlay,
                GameStatePlay(nextPlayer))
        }
    }

    /**
     * Gives text such as "State: GameStatePlay - name - label", where the card label appears only
     * after a card has been played.
     */
    override fun describe(): String {
        var playerInfo: String = "State: GameStatePlay - " + player.getName()
        if (lastCard != null) playerInfo += " - " + lastCard!!.label()
        return playerInfo
    }
}
