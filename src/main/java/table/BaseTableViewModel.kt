/*
 * Holds the board's card list and pixel size, and turns seat 0's actions into deal events, while
 * subclasses do the layout and movement through compute, computeHand, move and
 * toggleCardSelection. A new deal replaces the list, places each card in its zone without
 * animation, then calls compute. Plays go to the shared deal as posted events. The turn highlight,
 * pass panel, interactivity and scoreboard are set on the game view model that AppState holds.
 */
package table

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import board.BoardAnimations
import board.BoardAnimations.Zone
import cards.CardMetrics
import engine.ActionType
import engine.GameEvent
import game.AppState
import hearts.ui.GameViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus
import model.Card
import res.DimensionRes

/**
 * The board: its cards and where they lie, the deal's animation, seat 0's taps and pass picks.
 */
abstract class BaseTableViewModel : ViewModel() {

    /**
     * Observable state list, so views that read it recompose when a deal replaces or changes it.
     */
    val boardCards = mutableStateListOf<BoardAnimations>()
    /** The board's size in pixels; set by the view that draws it. */
    var boardWidth = 0f
    var boardHeight = 0f
    /** Cards played to the centre, and moves to it, so far. */
    protected var playedCardCount = 0
    protected var centerCount = 0
    /**
     * Set by setPassMode, resetPassMode and setMaxSelection, and read back through passCount.
     */
    private var maxSelection = 0

    val selectedCards get() = boardCards.filter { it.isSelected() }

    fun boardCards() = boardCards
    fun boardWidth() = boardWidth
    fun boardHeight() = boardHeight
    fun passCount() = maxSelection
    /** Animatables need the frame clock of the UI dispatcher. */
    fun animationScope(): CoroutineScope = viewModelScope + AndroidUiDispatcher.Main

    abstract fun compute()
    abstract fun computeHand(isLandscape: Boolean = false, duration: Int = 30)
    abstract fun move(cards: List<BoardAnimations>, to: Zone, isAnimation: Boolean)
    abstract fun toggleCardSelection(cardViewModel: BoardAnimations)

    /** A new deal: every card goes to its place, then the deal is animated. */
    fun setCards(cards: List<BoardAnimations>) {
        boardCards.clear()
        boardCards.addAll(cards)
        // Each zone's cards are moved as a group with isAnimation false, so they jump into place
        // before compute runs.
        Zone.values().forEach { zone -> move(cards.filter { it.zone == zone }, zone, false) }
        compute()
    }

    fun moveCards(cards: List<BoardAnimations>, to: Zone, isAnimation: Boolean = true) = move(cards, to, isAnimation)

    /**
     * first throws NoSuchElementException when the card is not on the board.
     */
    fun findCard(card: Card) = boardCards.first { it.card == card }

    fun playableCards() = boardCards.filter { it.isPlayable() }.map { it.card }

    /** The picked cards, null when none is picked. */
    fun getPlayedCards() = selectedCards.ifEmpty { null }

    /** Seat 0's cards go to its hand, to be laid out there. */
    open fun computeWillStart() {
        boardCards.filter { it.zone == Zone.CurrentPlayer }.forEach { it.setPosition(Zone.Hand) }
    }

    /** The dealt cards are in place. */
    open fun computeDidEnd() {
        AppState.getInstance().getDeal().onDealReady()
    }

    open fun resumeDidEnd() {
        AppState.getInstance().getDeal().resumeEvents()
    }

    /**
     * Duration 0 lays the hand out at once, instead of using the default of 30.
     */
    fun arrangeHand(isLandscape: Boolean) = computeHand(isLandscape, 0)

    /** Seat 0 plays the tapped card; no card stays playable until its next turn. */
    fun playCards(cards: ArrayList<BoardAnimations>) {
        // Cleared before the event is posted, so no card reads as playable while the deal handles
        // this play.
        boardCards.forEach { it.setPlayable(false) }
        AppState.getInstance().getDeal().postEvent(GameEvent(ActionType.Play, 0, ArrayList(cards.map { it.card })))
    }

    /** Seat 0 picks count cards of its hand to pass. */
    fun setPassMode(count: Int) {
        maxSelection = count
        (AppState.getInstance().getGameViewModel() as? GameViewModel)?.passPanelVisible?.value = count > 0
        boardCards.filter { it.zone == Zone.Hand }.forEach { it.setPlayable(true) }
    }

    /** The pass is over: no card stays picked or playable. */
    fun resetPassMode(count: Int) {
        maxSelection = count
        boardCards.forEach {
            it.setSelected(false)
            it.setPlayable(false)
        }
        // The hand is laid out again at once, in the portrait arrangement.
        arrangeHand(false)
    }

    fun setMaxSelection(count: Int) {
        maxSelection = count
    }

    fun highlightSeat(seat: Int) {
        AppState.getInstance().getGameViewModel()?.currentTurn?.value = seat
    }

    fun setInteractive(value: Boolean) {
        (AppState.getInstance().getGameViewModel() as? GameViewModel)?.isInteractive?.value = value
    }

    fun closeScoreBoard() {
        AppState.getInstance().getGameViewModel()?.scoreboardVisible?.value = false
    }

    companion object {
        /**
         * These are getters, so each read asks CardMetrics and DimensionRes again instead of
         * keeping the first value.
         */
        val cardSize get() = CardMetrics.cardSize()
        val selectOffset get() = DimensionRes.dpToPx(24)
        val shiftOffset get() = CardMetrics.raiseOffset()
        val cardSpacing get() = DimensionRes.dpToPx(22)
        /** How much of a hand card shows above the bottom of the board. */
        val handMargin get() = DimensionRes.dpToPx(70)
    }
}
