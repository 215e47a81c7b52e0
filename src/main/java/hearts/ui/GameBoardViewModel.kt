/*
 * Lays out and animates the cards on the game table. It reacts to taps on hand cards, moves cards
 * between the hand, the centre and four seat positions, and fans the hand out in sorted order. A
 * tap goes through toggleCardSelection, which either toggles a selection or passes the card to
 * playCards. move sets each card's position, z-order and trick index, then launches rotation,
 * alpha and offset animations, or snaps them when no animation is wanted or the game is
 * simulating. Any move into or out of the hand ends with computeHand re-fanning the hand, and
 * compute runs a delayed sequence that turns cards face up before computeDidEnd.
 */
package hearts.ui

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.viewModelScope
import ai.TrickRules
import board.BoardAnimations
import game.AppState
import res.DimensionRes
import table.BaseTableViewModel
import util.secondsToMillis
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Collections

/**
 * Registers itself with the shared AppState, and relies on the inherited animationScope,
 * boardCards and counters for all card state.
 */
class GameBoardViewModel : BaseTableViewModel() {

    init {
        // Runs at construction, so code reaching the board through AppState finds this instance as
        // soon as it exists.
        AppState.shared().setBoardViewModel(this)
    }

    /**
     * first throws when no card matches, so an empty list or no selected card ends in the catch
     * and yields false.
     */
    private fun hasSelectedCard(): Boolean = try {
        boardCards().first { it.isSelected() }
        true
    } catch (e: Exception) {
        false
    }
    /**
     * Flips one card's selection and slides it to its rest row. While not passing (passCount of
     * zero) it also updates suit dimming, and it always refreshes the pass or play enable flag on
     * the game view model.
     */
    private fun toggleCard(card: BoardAnimations) {
        val selected = !card.isSelected()
        val wasShifted = card.isShifted()
        // The target is computed from the y the card is heading to, before setSelected flips the
        // state, so a tap during the move still ends on a rest row. For example, y = 100,
        // selectOffset = 20 and shiftOffset = 10: selecting a shifted card gives 100 - 20 + 10 = 90,
        // and deselecting it gives 100 + 20 - 10 = 110.
        val offset = Ref.FloatRef().apply {
            element = card.animations().offset().targetValue.y - (if (selected) BaseTableViewModel.selectOffset else -BaseTableViewModel.selectOffset)
            if (wasShifted) {
                element += (if (selected) BaseTableViewModel.shiftOffset else -BaseTableViewModel.shiftOffset)
            }
        }
        card.setSelected(selected)
        // Only y changes; x is kept at the card's current animated value so the card moves
        // straight up or down.
        animationScope().launch {
            card.animations().offset().animateTo(Offset(card.animations().offset().value.x, offset.element))
        }
        // Dimming applies only in play mode, since passing allows any suit to be chosen.
        if (passCount() == 0) {
            // Cards whose suit differs from the last entry of getPlayedCards are dimmed; this
            // branch never undims a matching card.
            getPlayedCards()?.let { playedCards ->
                boardCards().forEachIndexed { index, boardCard ->
                    if (playedCards.last().playingCard().suit() != boardCard.playingCard().suit()) {
                        boardCards()[index].setDimmed(true)
                    }
                }
            } ?: run {
                // With no played cards at all, every board card is undimmed.
                boardCards().forEachIndexed { index, _ ->
                    boardCards()[index].setDimmed(false)
                }
            }
        }
        // While passing, the pass button turns on only when exactly passCount cards are picked,
        // with null counted as 0; for example passCount 3 with two picked leaves it off. Otherwise
        // play is enabled whenever any card is selected.
        if (passCount() > 0) {
            (AppState.shared()
                .gameViewModel()
                ?.let { it.passEnabled().value = (getPlayedCards()?.size ?: 0) == passCount() })
        } else {
            (AppState.shared()
                .gameViewModel()?.playEnabled())?.let { it.value = hasSelectedCard() }
        }
    }

    /**
     * Returns a new list ordered so that no card comesAfter its left neighbour; the caller's list
     * is left unchanged.
     */
    private fun sortCards(cards: List<BoardAnimations>): ArrayList<BoardAnimations> {
        val sortedCards = arrayListOf<BoardAnimations>()
        sortedCards.addAll(cards)

        // Swap out-of-order neighbours and restart the scan after every swap
        var i = 0
        while (i < sortedCards.size) {
            // At i = 0 the card is compared with itself, so the first real comparison is indices 0
            // and 1.
            val prevIndex = max(i - 1, 0)
            val prevCard = sortedCards[prevIndex]
            val currentCard = sortedCards[i]
            if (TrickRules.comesAfter(prevCard.playingCard(), currentCard.playingCard())) {
                Collections.swap(sortedCards, prevIndex, i)
                // After the i++ below, the scan resumes at index 1. For example [B, A] with
                // comesAfter(B, A) swaps to [A, B], and the rescan finds nothing more.
                i = 0
            }
            i++
        }

        return sortedCards
    }

    /**
     * An empty list returns at once. Every card in one call is treated as coming from the last
     * card's position and all get the same tilt and duration.
     */
    override fun move(cards: List<BoardAnimations>, to: BoardAnimations.CardPosition, isAnimation: Boolean) {
        if (cards.isEmpty()) {
            return
        }
        val lastCard = cards.last()
        val from = lastCard.position()
        // A hand relayout is needed when the hand is either the source or the target.
        val isHand = from == BoardAnimations.CardPosition.Hand || to == BoardAnimations.CardPosition.Hand

        val range = -2..2
        // One integer tilt from -2 to 2 is drawn per call and shared by every card moved to the
        // centre.
        val randomRotation = range.random().toFloat()

        // Half a second, used both for each card's tween and as the per-index stagger in
        // computeHand.
        val duration = secondsToMillis(0.5).toInt()

        cards.forEach { card ->
            when(to) {
                // x and y start at 0 and are nudged 40 dp toward the side the card came from: down
                // for the hand and CurrentPlayer, up for Player2, left for Player1 and right for
                // Player3. These match the seat offsets used below.
                BoardAnimations.CardPosition.Center -> {
                    val x = Ref.FloatRef()
                    val y = Ref.FloatRef()
                    val move = DimensionRes.dpToPx(40)
                    when {
                        from == BoardAnimations.CardPosition.Hand -> y.element = move
                        from == BoardAnimations.CardPosition.CurrentPlayer -> y.element = move
                        from == BoardAnimations.CardPosition.Player2 -> y.element -= move
                        from == BoardAnimations.CardPosition.Player1 -> x.element -= move
                        from == BoardAnimations.CardPosition.Player3 -> x.element += move
                    }

                    // playedCardCount rises once per card, so each card played later stacks above
                    // earlier ones.
                    card.setZIndex(playedCardCount)
                    card.setPosition(BoardAnimations.CardPosition.Center)
                    card.setOnTable(true)
                    // Every card in this call gets the same trick index, because centerCount is
                    // only raised after the loop.
                    card.setTrickIndex(centerCount)
                    when {
                        (isAnimation && !AppState.shared().game().isSimulating()) -> {
                            animationScope().launch {
                                card.animations().rotation().animateTo(randomRotation, tween(durationMillis = duration))
                            }
                            animationScope().launch {
                                card.animations().alpha().animateTo(1f, tween(durationMillis = duration))
                            }
                            animationScope().launch {
                                card.animations().offset().animateTo(Offset(x.element, y.element), tween(durationMillis = duration))
                            }
                        }
                        else -> {
                            animationScope().launch {
                                card.animations().alpha().snapTo(1f)
                            }
                            animationScope().launch {
                                card.animations().rotation().snapTo(randomRotation)
                            }
                            animationScope().launch {
                                card.animations().offset().snapTo(Offset(x.element, y.element))
                            }
                        }
                    }

                    playedCardCount++
                }
                // Only the position is set here; the actual placement comes from computeHand at
                // the end of move.
                BoardAnimations.CardPosition.Hand -> {
                    card.setPosition(BoardAnimations.CardPosition.Hand)
                }
                BoardAnimations.CardPosition.Player1 -> {
                    // Leaving the centre restores the card's own stacking order in place of the
                    // playedCardCount value.
                    card.setZIndex(card.originalZIndex())
                    // Player1 sits left of centre at half the board height plus half a card
                    // height. For example, with a board height of 800 and a card height of 120 the
                    // card lands at x = -460.
                    card.setPosition(BoardAnimations.CardPosition.Player1)
                    when {
                        (isAnimation && !AppState.shared().game().isSimulating()) -> {
                            animationScope().launch {
                                card.animations().alpha().animateTo(1f, tween(durationMillis = duration))
                            }
                            animationScope().launch {
                                card.animations().rotation().animateTo(0f, tween(durationMillis = duration))
                            }
                            animationScope().launch {
                                card.animations().offset().animateTo(
                                    Offset(-(boardHeight() / 2 + BaseTableViewModel.cardSize.height / 2), 0f),
                                    tween(durationMillis = duration)
                                )
                            }
                        }
                        else -> {
                            animationScope().launch {
                                card.animations().alpha().snapTo(1f)
                            }
                            animationScope().launch {
                                card.animations().rotation().snapTo(0f)
                            }
                            animationScope().launch {
                                card.animations().offset().snapTo(
                                    Offset(-(boardHeight() / 2 + BaseTableViewModel.cardSize.height / 2), 0f)
                                )
                            }
                        }
                    }
                }
                BoardAnimations.CardPosition.Player2 -> {
                    card.setZIndex(card.originalZIndex())
                    // Player2 sits above centre, at the same distance on the negative y axis.
                    card.setPosition(BoardAnimations.CardPosition.Player2)
                    when {
                        (isAnimation && !AppState.shared().game().isSimulating()) -> {
                            animationScope().launch {
                                card.animations().alpha().animateTo(1f, tween(durationMillis = duration))
                            }
                            animationScope().launch {
                                card.animations().rotation().animateTo(0f, tween(durationMillis = duration))
                            }
                            animationScope().launch {
                                card.animations().offset().animateTo(
                                    Offset(0f, -(boardHeight() / 2 + BaseTableViewModel.cardSize.height / 2)),
                                    tween(durationMillis = duration)
                                )
                            }
                        }
                        else -> {
                            animationScope().launch {
                                card.animations().alpha().snapTo(1f)
                            }
                            animationScope().launch {
                                card.animations().rotation().snapTo(0f)
                            }
                            animationScope().launch {
                                card.animations().offset().snapTo(
                                    Offset(0f, -(boardHeight() / 2 + BaseTableViewModel.cardSize.height / 2))
                                )
                            }
                        }
                    }
                }

                BoardAnimations.CardPosition.Player3 -> {
                    card.setZIndex(card.originalZIndex())
                    // Player3 mirrors Player1 on the positive x axis.
                    card.setPosition(BoardAnimations.CardPosition.Player3)
                    when {
                        (isAnimation && !AppState.shared().game().isSimulating()) -> {
                            animationScope().launch {
                                card.animations().alpha().animateTo(1f, tween(durationMillis = duration))
                            }
                            animationScope().launch {
                                card.animations().rotation().animateTo(0f, tween(durationMillis = duration))
                            }
                            animationScope().launch {
                                card.animations().offset().animateTo(
                                    Offset(boardHeight() / 2 + BaseTableViewModel.cardSize.height / 2, 0f),
                                    tween(durationMillis = duration)
                                )
                            }
                        }
                        else -> {
                            animationScope().launch {
                                card.animations().alpha().snapTo(1f)
                            }
                            animationScope().launch {
                                card.animations().rotation().snapTo(0f)
                            }
                            animationScope().launch {
                                card.animations().offset().snapTo(
                                    Offset(boardHeight() / 2 + BaseTableViewModel.cardSize.height / 2, 0f)
                                )
                            }
                        }
                    }
                }

                BoardAnimations.CardPosition.CurrentPlayer -> {
                    card.setZIndex(card.originalZIndex())
                    // CurrentPlayer sits below centre on the positive y axis.
                    card.setPosition(BoardAnimations.CardPosition.CurrentPlayer)
                    when {
                        (isAnimation && !AppState.shared().game().isSimulating()) -> {
                            animationScope().launch {
                                card.animations().alpha().animateTo(1f, tween(durationMillis = duration))
                            }
                            animationScope().launch {
                                card.animations().rotation().animateTo(0f, tween(durationMillis = duration))
                            }
                            animationScope().launch {
                                card.animations().offset().animateTo(
                                    Offset(0f, boardHeight() / 2 + BaseTableViewModel.cardSize.height / 2),
                                    tween(durationMillis = duration)
                                )
                            }
                        }
                        else -> {
                            animationScope().launch {
                                card.animations().alpha().snapTo(1f)
                            }
                            animationScope().launch {
                                card.animations().rotation().snapTo(0f)
                            }
                            animationScope().launch {
                                card.animations().offset().snapTo(
                                    Offset(0f, boardHeight() / 2 + BaseTableViewModel.cardSize.height / 2)
                                )
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        if (to == BoardAnimations.CardPosition.Center) {
            // Raised once per call, not once per card, so the next centre move gets the next trick
            // index.
            centerCount++
        }
        if (isHand) {
            // The hand is re-fanned using the same duration, so the cards that remain animate in a
            // staggered sequence.
            computeHand(false, duration)
        }
    }

    /**
     * After the base handling, the hand is re-laid instantly: a duration of 0 makes computeHand
     * snap.
     */
    override fun resumeDidEnd() {
        super.resumeDidEnd()
        animationScope().launch {
            computeHand(false, 0)
        }
    }

    /**
     * Ignores taps when the game has no playable cards or when the card is not in the hand.
     */
    override fun toggleCardSelection(cardViewModel: BoardAnimations) {
        if(AppState.shared().game().playableCards().isEmpty()) {
            return
        }
        if(cardViewModel.position() != BoardAnimations.CardPosition.Hand) return

        // A selected card is always deselected. While passing, a new selection is allowed only
        // below passCount; otherwise the tap plays the card straight away as a single-card list.
        if (cardViewModel.isSelected()) {
            toggleCard(cardViewModel)
        } else if (passCount() > 0) {
            if(getPlayedCards()?.size == passCount()) return
            toggleCard(cardViewModel)
        } else {
            playCards(arrayListOf(cardViewModel))
        }
    }

    fun clearCards() {
        // Empties the list that boardCards returns in place, so every later read of boardCards
        // sees no cards.
        boardCards().clear()
    }


    /**
     * Runs in viewModelScope. Outside simulation it waits 1 s, calls computeWillStart, then waits
     * another 0.5 s; a simulation skips both the delays and that hook.
     */
    override fun compute() {
        viewModelScope.launch {
            if(!AppState.shared().game().isSimulating()) {
                delay(1000)
                computeWillStart()
                delay(500)
            }
            finishCompute()
        }
    }
    /**
     * Turns face up every card not in the Waiting position. Outside simulation it lays out the
     * hand and pauses 0.5 s, and it always calls computeDidEnd last.
     */
    private suspend fun finishCompute() {
        boardCards().forEach {
            if (it.position() != BoardAnimations.CardPosition.Waiting) {
                it.setFaceUp(true)
            }
        }

        if(!AppState.shared().game().isSimulating()) {
            computeHand()
            delay(500)
        }

        computeDidEnd()
    }

    /**
     * Does nothing while simulating. Otherwise it sorts the hand cards and fans them symmetrically
     * around x = 0 on a row near the bottom of the board.
     */
    override fun computeHand(isLandscape: Boolean, duration: Int) {
        if(AppState.shared().game().isSimulating()) return

        val cards = boardCards().filter { it.position() == BoardAnimations.CardPosition.Hand }

        val sortedCards = sortCards(cards)
        val cardCount = sortedCards.size.toFloat()
        // Together with the next two lines, this centres the fan. For example, 4 cards with a
        // spacing of 30 give 60 - 15, so base x = -45 and the cards sit at -45, -15, 15 and 45.
        val horizontalOffset = (cardCount * BaseTableViewModel.cardSpacing) / 2
        val initialHorizontalOffset = BaseTableViewModel.cardSpacing / 2
        val baseHorizontalOffset = -horizontalOffset + initialHorizontalOffset
        // This simplifies to half the board height plus half a card height minus handMargin, which
        // is the CurrentPlayer seat offset raised by handMargin.
        val baseVerticalOffset = (BaseTableViewModel.cardSize.height - BaseTableViewModel.handMargin) + (boardHeight() / 2 - BaseTableViewModel.cardSize.height / 2)


        // Iterating in reverse gives the last sorted card index 0. That card is leftmost and
        // lowest in z, so the first sorted card ends up rightmost and on top.
        sortedCards.reversed().forEachIndexed { index, card ->
            val cardHorizontalOffset = baseHorizontalOffset + (index * BaseTableViewModel.cardSpacing)
            // Each card starts later by its index times the duration; with a duration of 500, the
            // card at index 3 starts at 1500 ms.
            val delay = duration * index
            card.setZIndex(index)

            // A duration of 0, as sent by resumeDidEnd, snaps every card with no tween.
            if(duration == 0)
            {
                animationScope().launch {
                    card.animations().rotation().snapTo(0f)
                }
                animationScope().launch {
                    card.animations().alpha().snapTo(1f)
                }
                animationScope().launch {
                    card.animations().offset().snapTo(
                        Offset(cardHorizontalOffset, baseVerticalOffset)
                    )
                }

            } else {
                animationScope().launch {
                    card.animations().rotation().animateTo(0f, tween(durationMillis = duration, delayMillis = delay))
                }
                animationScope().launch {
                    card.animations().alpha().animateTo(1f, tween(durationMillis = duration, delayMillis = delay))
                }
                animationScope().launch {
                    card.animations().offset().animateTo(
                        Offset(cardHorizontalOffset, baseVerticalOffset),
                        tween(durationMillis = duration, delayMillis = delay)
                    )
                }
            }
        }
    }


}
