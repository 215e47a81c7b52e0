/*
 * Jumps a card straight to (x, y), subtracting CardMetrics.raiseOffset() from y when the animation
 * state reports it raised.
 */
package hearts.ui

import androidx.compose.ui.geometry.Offset
import board.BoardAnimations
import cards.CardMetrics

suspend fun computeHandOffsetMove(animations : BoardAnimations, x: Float, y: Float) {
    val raised = animations.isRaised()
    val posAni = animations.animatables().position()
    posAni.snapTo(
        Offset(x, y + if (raised) -CardMetrics.raiseOffset() else 0f)
    )
}
