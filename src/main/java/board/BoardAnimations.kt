/*
 * Holds one card's board state. The zone, face, stacking, dimming and playability are Compose
 * state, and a Motion of animatables holds the movement. Whoever moves the card changes the zone
 * and animates the Motion, and AnimatedCard reads both while drawing. Each setter also has alias
 * names that reach the same fields.
 */
package board

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import cards.CardMetrics
import model.Card

/**
 * A card on the board: the card, the place it is in, its flags and the animatables that draw it.
 * Offsets count in pixels from the centre of the board.
 */
class BoardAnimations(
    val index: Int,
    val motion: Motion,
    zone: Zone,
    faceUp: Boolean,
    val card: Card
) {
    /** A card of a recorded trick, as the rewind view shows it: face up, shrunk so the trick fits its page. */
    constructor(id: Int, timing: Timing, phase: AnimationPhase, card: Card) : this(id, timing, phase, true, card) {
        // Runs after the primary constructor, so sizeScale is first 1 and is then replaced by
        // shrunkScale(), which is 0.6. Through the aliases, id is the index, timing is the Motion
        // and phase is the zone.
        sizeScale = CardMetrics.shrunkScale()
    }

    /** The drawn card's size against CardMetrics.cardSize(). */
    var sizeScale = 1f
        /**
         * Only that constructor changes it, so a card built with the primary constructor always
         * draws at full size.
         */
        private set

    /** The places of the board; the seats follow Waiting and Hand in seat order. */
    enum class Zone { Waiting, Hand, CurrentPlayer, Player1, Player2, Player3, Center }

    typealias CardPosition = Zone
    typealias AnimationPhase = Zone
    typealias Timing = Motion

    /** The animatables of one card. */
    class Motion {
        /**
         * Animates x and y together as one value.
         */
        val offset = Animatable(Offset.Zero, Offset.VectorConverter)
        val alpha = Animatable(1f)
        val scale = Animatable(1f)
        val rotation = Animatable(0f)
        /** Drawn alpha is alpha times progress. */
        val progress = Animatable(1f)

        /**
         * Both names read the same alpha animatable, so a fade in and a fade out set one value.
         */
        val fadeInAlpha get() = alpha
        val fadeOutAlpha get() = alpha
        fun offset() = offset
        fun position() = offset
        fun alpha() = alpha
        fun scale() = scale
        fun rotation() = rotation
        fun progress() = progress
    }

    /**
     * This is Compose state, so any drawing that reads zone redraws when it changes.
     */
    var zone by mutableStateOf(zone)
    /**
     * These are plain fields, unlike the state below, so changing isPlayed, the selection or the
     * trick index does not by itself redraw the card.
     */
    var isPlayed = false
    private var selected = false
    private var trickIndex = 0
    private val faceUpState = mutableStateOf(faceUp)
    /**
     * Starts at index. setZIndex can change it, and originalZIndex still returns index so the
     * stacking can be restored.
     */
    private val zIndexState = mutableStateOf(index)
    private val dimmedState = mutableStateOf(false)
    private val playableState = mutableStateOf(false)
    val isFaceUp get() = faceUpState.value
    val zIndex get() = zIndexState.value
    val isDimmed get() = dimmedState.value

    val cardAnimation get() = motion
    fun animations() = motion
    fun animatables() = motion
    fun animationState() = motion

    fun playingCard() = card
    fun position() = zone
    fun setPosition(value: Zone) { zone = value }
    fun setOnTable(value: Boolean) { isPlayed = value }
    fun setFaceUp(value: Boolean) { faceUpState.value = value }
    fun setZIndex(value: Int) { zIndexState.value = value }
    fun originalZIndex() = index
    fun setDimmed(value: Boolean) { dimmedState.value = value }
    fun setTrickIndex(value: Int) { trickIndex = value }
    fun isSelected() = selected
    fun setSelected(value: Boolean) { selected = value }
    fun isPlayable() = playableState.value
    fun setPlayable(value: Boolean) { playableState.value = value }

    /** Playable cards are drawn shifted up by CardMetrics.raiseOffset(). */
    fun isShifted() = isPlayable()
    fun isRaised() = isPlayable()
}
