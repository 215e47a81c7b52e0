/*
 * Instantly shrinks a card to CardMetrics.shrunkScale(), without animation.
 */
package hearts.ui

import board.BoardAnimations
import cards.CardMetrics

suspend fun moveScaleOut(animations: BoardAnimations) {
    val scaleAni = animations.animatables().scale()
    scaleAni.snapTo(CardMetrics.shrunkScale())
}
