/*
 * Closes out a finished Hearts deal and waits for the seats to confirm before the next one.
 * enter() counts and tallies the deal, logs seat 0's points, applies the 26-point moon rule, and
 * checks totals against the rule's maximum score. It then either shows the score at once or, for a
 * thrown hand, posts a SimpleTap after 4 s. After that only SimpleTap and Ready events are
 * accepted; each Ready shrinks waitingPlayers until startNextDeal() records the round and begins a
 * new deal. Delayed work runs in the view model's coroutine scope and reaches the state only
 * through a WeakReference.
 */
package hearts.stateMachine

import androidx.lifecycle.viewModelScope
import app.App
import com.summitgames.hearts.R
import game.PlayerType
import engine.ActionType
import game.AppState
import game.GameConstants
import engine.GameEvent
import engine.State
import ai.EventLogger
import ai.HeartsGame
import ai.GamePlayer
import ai.GameRule
import ai.PassDirection
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import services.LogLevel
import services.Analytics
import services.MatchSession
import services.RatingPrompt
import tracking.MatchStats
import util.TimeUtils

/**
 * thrownHand seeds autoPlay, which is what lets canHandle accept a single SimpleTap that closes
 * the auto-shown result.
 */
class GameStateFinishDeal(thrownHand: Boolean) : State() {

    /**
     * These are the seats still to confirm Ready. executeEvent() drops one entry per accepted Ready and
     * starts the next deal once the list is empty.
     */
    private val waitingPlayers = ArrayList<Int>()
    /**
     * Cleared by executeEvent() on SimpleTap or by playAfk(), after which canHandle rejects
     * further SimpleTaps.
     */
    private var autoPlay = thrownHand

    /**
     * The seats to wait for are fixed when the state is built: in multiplayer every connected
     * player's seat, e.g. connected seats 0 and 2 give [0, 2]; otherwise only seat 0.
     */
    init {
        val deal = AppState.instance().deal()
        if (deal.isMultiplayer()) {
            for (i in 0 until deal.connectedPlayers().size) {
                waitingPlayers.add(deal.connectedPlayerSeat(i))
            }
        }
        else {
            waitingPlayers.add(0)
        }
    }

    override fun enter() {
        val deal = AppState.instance().deal() as HeartsGame
        // The count is raised before showScore() runs, so the solo rating check sees this deal
        // included; e.g. the third finished deal gives 3 % 3 == 0.
        deal.setDealCount(deal.dealCount() + 1)
        deal.tallyDeal()
        if (GameConstants.isMultiDebug()) {
            println("DEBUG_MULTI: finish deal")
        }

        // Resumed deals go through enterResume(), which skips the logging, AI readying,
        // saveResult() and the auto-tap timer below.
        if (deal.isResumed()) {
            enterResume()
            return
        }

        // Only seat 0's round points feed the logger: exactly 26 counts as a moon, any other value
        // is added to the score total.
        val playerScore = deal.players()[0].roundPoints()
        val playerShotMoon = playerScore == 26
        if (playerShotMoon) {
            EventLogger.instance().increment("NUMBER_MOON")
        }
        else {
            EventLogger.instance().add("TOTAL_SCORE", playerScore)
        }

        //check match end
        var moonShot = false
        // The loop breaks at the first 26-point player, so the maximum check here covers only
        // players ahead of the shooter; the moon branch below checks every player again after
        // adjusting.
        for (player in deal.players()) {
            if (player.roundPoints() == 26) {
                moonShot = true
                break
            }

            if (player.totalScore() >= (AppState.instance().rule() as GameRule).maxScore()) {
                deal.setMatchOver(true)
            }
        }

        //shot the moon: the shooter loses 26 points, everyone else gains 26
        if (moonShot) {
            // The maximum check runs after each ±26 adjustment, so the +26 given to non-shooters
            // can be what ends the match.
            for (player in deal.players()) {
                if (player.roundPoints() == 26) {
                    (player as GamePlayer).addScore(-26)
                }
                else {
                    (player as GamePlayer).addScore(26)
                }

                if (player.totalScore() >= (AppState.instance().rule() as GameRule).maxScore()) {
                    deal.setMatchOver(true)
                }
            }
        }

        // AI seats are readied here only if another deal will follow; at match end they stay in
        // waitingPlayers.
        if (deal.isMultiplayer() && !deal.isMatchOver()) {
            readyAiPlayers()
        }

        // The deal is marked finished before its result is saved and, in multiplayer, synced to
        // the other players.
        AppState.instance().viewModel().dealInProgress().value = false
        deal.setDealFinished(true)
        deal.saveResult()

        if (deal.isMultiplayer()) {
            deal.sync()
        }

        // The == true test treats a null view model or dialog flag as "no dialog", so auto-play
        // still proceeds then.
        if (autoPlay && AppState.instance().viewModel()?.dialogVisible()?.value != true) {
            deal.setAction(ActionType.SimpleTap)
            val stateRef = WeakReference(this)
            AppState.instance().viewModel()?.viewModelScope?.launch {
                // After 4 s the waiting text and scoreboard close, and a SimpleTap from seat 0 is
                // posted. executeEvent() turns that tap into showScore().
                delay(TimeUtils.secondsToMillis(4.0))
                // skip if the state has been discarded meanwhile
                if (stateRef.get() == null) return@launch
                // auto hide waiting info
                AppState.instance().viewModel()?.statusText()?.value = null
                AppState.instance().board()?.closeScoreBoard()
                AppState.instance().deal().setAction(ActionType.None)
                AppState.instance().deal().postEvent(GameEvent(ActionType.SimpleTap, 0))
            }
        }
        else {
            showScore()
        }

        // The deal's timeout readies a seat that stays away while the match goes on; at its end
        // seat 0's turn timer stops.
        deal.startTimeouts(if (deal.isMatchOver()) arrayListOf() else playerIndices, 30.0)
        prepare()
    }

    /**
     * Any notification re-posts Ready for AI seats still waiting, so AI seats keep being readied
     * as events arrive.
     */
    override fun notifyPlayers(event: GameEvent) {
        readyAiPlayers()
    }

    fun waitsForPlayers(): Boolean {
        return true
    }

    /**
     * Also reached from the 8 s timer set in showScore(). A pending auto-play is ended by showing
     * the score first; then, if seat 0 still has not confirmed, the Ready button is hidden and
     * Ready is posted for seat 0.
     */
    override fun playAfk() {
        if (autoPlay) {
            autoPlay = false
            showScore()
        }

        //auto ready
        if (waitingPlayers.contains(0)) {
            Analytics.instance().log("AFK autoready", LogLevel.Normal)
            val appState = AppState.instance()
            appState.deal().setAction(ActionType.None)
            // If the current count is null, 0 is stored; otherwise it goes up by one.
            appState.viewModel()?.autoReadyCount()?.value = appState.viewModel()?.autoReadyCount()?.value?.plus(1) ?: 0
            appState.viewModel()?.readyButtonVisible()?.value = false
            appState.deal().postEvent(GameEvent(ActionType.Ready, 0))
        }
    }

    /**
     * The returned list is a copy, so callers such as startTimeouts in enter() cannot change
     * waitingPlayers.
     */
    override val playerIndices: ArrayList<Int>
        get() = ArrayList<Int>().also { it.addAll(waitingPlayers) }

    /**
     * Ready is accepted only from a seat still in waitingPlayers, so a second Ready from the same
     * seat is rejected.
     */
    override fun canHandle(event: GameEvent): Boolean {
        return when (event.type()) {
            ActionType.SimpleTap -> {
                autoPlay
            }
            ActionType.Ready -> {
                waitingPlayers.contains(event.player())
            }
            else -> false
        }
    }

    /**
     * A SimpleTap only ends auto-play and shows the score, leaving waitingPlayers untouched. A
     * Ready removes its seat, shows the waiting text when seat 0 confirms ahead of others in a
     * live multiplayer deal, restarts the timeouts and starts the next deal once nobody is left.
     */
    override fun executeEvent(event: GameEvent) {
        if (event.type() == ActionType.SimpleTap) {
            autoPlay = false
            showScore()
            return
        }

        // Only the first matching entry is removed, and the break stops iteration right after the
        // list changes.
        for (i in waitingPlayers.indices) {
            if (waitingPlayers[i] == event.player()) {
                waitingPlayers.removeAt(i)
                break
            }
        }

        val deal = AppState.instance().deal() as HeartsGame
        if (!deal.isResumed()) {
            if (event.player() == 0 && deal.isMultiplayer() && waitingPlayers.size > 0) {
                AppState.instance().viewModel()?.statusText()?.value = App.instance().context().getString(R.string.WAITING_OTHERS)
            }
        }

        // Each handled Ready restarts the 30-second timeouts. With passing active, seats 0 to 3
        // are passed to startTimeouts; otherwise only the current player.
        if (deal.isPassingEnabled() && deal.passDirection() != PassDirection.None) {
            deal.startTimeouts(arrayListOf(0, 1, 2, 3), 30.0)
        }
        else {
            deal.startTimeouts(arrayListOf(deal.currentPlayer()), 30.0)
        }

        // This runs when the last seat confirms; in a resumed deal the replay handling below still
        // runs afterwards.
        if (waitingPlayers.size == 0) {
            startNextDeal()
        }

        // A resumed deal is driven forward one step per Ready: the next queued event is processed,
        // or, once the queue is empty, live events resume, seat 0 is readied if still waiting and
        // AI seats are readied.
        if (deal.isResumed()) {
            if (deal.eventQueue().pending().isEmpty()) {
                deal.resumeEvents()
                if (waitingPlayers.contains(0)) {
                    deal.postEvent(GameEvent(ActionType.Ready, 0))
                }
                readyAiPlayers()
            }
            else {
                deal.eventQueue().processNext()
            }
        }
    }

    /**
     * E.g. with seats 1 and 3 waiting, the text is "State: GameStateFinishDeal - waiting - "
     * followed by both players' names, each joined with " - ".
     */
    override fun describe(): String {
        return waitingPlayers.fold("State: GameStateFinishDeal - waiting") { acc, player ->
            acc + " - " + AppState.instance().deal().players()[player].name
        }
    }

    /**
     * Repeats enter()'s moon and maximum-score handling, but skips logging, saveResult() and AI
     * readying. When the match is over it also ends the match and clears the session at once, then
     * leaves this sub-state after 2 s.
     */
    private fun enterResume() {
        val deal = AppState.instance().deal() as HeartsGame
        var moonShot = false

        for (player in deal.players()) {
            if (player.roundPoints() == 26) {
                moonShot = true
                break
            }

            if (player.totalScore() >= (AppState.instance().rule() as GameRule).maxScore()) {
                deal.setMatchOver(true)
            }
        }

        //shot the moon: the shooter loses 26 points, everyone else gains 26
        if (moonShot) {
            for (player in deal.players()) {
                if (player.roundPoints() == 26) {
                    (player as GamePlayer).addScore(-26)
                }
                else {
                    (player as GamePlayer).addScore(26)
                }

                if (player.totalScore() >= (AppState.instance().rule() as GameRule).maxScore()) {
                    deal.setMatchOver(true)
                }
            }
        }

        AppState.instance().viewModel().dealInProgress().value = false

        deal.setDealFinished(true)

        if (deal.isMultiplayer()) {
            deal.sync()
        }

        if (deal.isMatchOver()) {
            deal.endMatch()
            AppState.instance().viewModel()?.dialogVisible()?.value = false
            MatchSession.instance().setRoom(null)
            MatchSession.instance().setMatch(null)

            deal.setAction(ActionType.SimpleTap)
            AppState.instance().viewModel()?.readyButtonVisible()?.value = true
            MatchStats.instance().recordMatch()

            // weak reference so a discarded state does not act after the delay
            val stateRef = WeakReference(this)
            AppState.instance().viewModel()?.viewModelScope?.launch {
                delay(2000)
                // If the state has been collected, nothing after the delay runs, including the
                // rating prompt and the sub-state exit.
                val state = stateRef.get() ?: return@launch
                if (!RatingPrompt.instance().isRated() && RatingPrompt.instance().isEligible()) {
                    RatingPrompt.instance().show()
                }
                AppState.instance().viewModel()?.matchResultVisible()?.value = true
                machine()?.onSubStateExit(state, null)
            }
        }

        prepare()
    }

    /**
     * Only runs when controlsAi() is true. Seat 0 is never readied here, even if it is an AI, so
     * that seat is left to the player or playAfk().
     */
    private fun readyAiPlayers() {
        val deal = AppState.instance().deal() as HeartsGame
        if (deal.controlsAi()) {
            for (player in waitingPlayers) {
                if (player != 0 && deal.players()[player].type() == PlayerType.AI) {
                    deal.postEvent(GameEvent(ActionType.Ready, player))
                }
            }
        }
    }

    /**
     * Each player's roundPoints() is read before resetRound() in the same iteration, so the points
     * survive as one scoreHistory row; e.g. points 0, 26, 0, 0 become [0, 26, 0, 0].
     */
    fun startNextDeal() {
        val deal = AppState.instance().deal() as HeartsGame

        val playerScores = ArrayList<Int>().also { scores ->
            deal.players().forEach { player ->
                scores.add(player.roundPoints())
                (player as GamePlayer).resetRound()
            }
        }
        deal.scoreHistory().add(playerScores)
        deal.dealLog().clear()

        // The sub-state exit is signalled before the view model and the deal are told to begin the
        // next deal.
        machine()?.onSubStateExit(this, null)

        AppState.instance().viewModel()?.onNextDeal()
        AppState.instance().deal().beginDeal()
    }

    /**
     * Multiplayer shows the Ready button, and after 8 s playAfk readies seat 0 if it is still
     * waiting. At match end it clears the session instead and shows the result after 2 s.
     */
    fun showScore() {
        val deal = AppState.instance().deal() as HeartsGame
        if (deal.isMultiplayer()) {
            if (!deal.isMatchOver()) {
                // PlayerReady is set as the pending action while the Ready button is visible for
                // the confirm.
                deal.setAction(ActionType.PlayerReady)
                AppState.instance().viewModel()?.readyButtonVisible()?.value = true

                // weak reference so a discarded state does not act after the delay
                val stateRef = WeakReference(this)
                AppState.instance().viewModel()?.viewModelScope?.launch {
                    delay(TimeUtils.secondsToMillis(8.0))
                    stateRef.get()?.playAfk()
                }
            }
            else {
                deal.endMatch()
                AppState.instance().viewModel()?.dialogVisible()?.value = false
                MatchSession.instance().setRoom(null)
                MatchSession.instance().setMatch(null)
                // Unlike the resumed path, a live multiplayer match end also calls
                // endMultiplayerMatch() before recording the match.
                deal.endMultiplayerMatch()
                MatchStats.instance().recordMatch()

                // weak reference so a discarded state does not act after the delay
                val stateRef = WeakReference(this)
                AppState.instance().viewModel()?.viewModelScope?.launch {
                    delay(2000)
                    val state = stateRef.get()
                    if (state != null) {
                        if (!RatingPrompt.instance().isRated() && RatingPrompt.instance().isEligible()) {
                            RatingPrompt.instance().show()
                        }
                        AppState.instance().viewModel()?.matchResultVisible()?.value = true
                        machine()?.onSubStateExit(state, null)
                    }
                }
            }
        }
        else {
            // weak reference so a discarded state does not act after the delay
            val stateRef = WeakReference(this)
            if (!deal.isMatchOver()) {
                deal.setAction(ActionType.PlayerReady)
                AppState.instance().viewModel()?.readyButtonVisible()?.value = true

                // rating prompt, at most every third deal
                if (!RatingPrompt.instance().isRated() && RatingPrompt.instance().isEligible() &&
                    !AppState.instance().preferences().isRatingDisabled() && AppState.instance().deal().dealCount() % 3 == 0) {
                    // dealCount() was raised in enter(), so when the other checks pass this can
                    // fire after the 3rd, 6th, 9th and later finished deals.
                    RatingPrompt.instance().show()
                }
            }
            else {
                // At a solo match end only the rating prompt and the Ready button appear after 2
                // s; no result view is shown and no sub-state exit is signalled here.
                AppState.instance().viewModel()?.viewModelScope?.launch {
                    delay(2000)
                    if (stateRef.get() != null) {
                        if (!RatingPrompt.instance().isRated() && RatingPrompt.instance().isEligible()) {
                            RatingPrompt.instance().show()
                        }
                        AppState.instance().viewModel()?.readyButtonVisible()?.value = true
                    }
                }
            }
        }
    }
}
