/*
 * Tweens the card's fade-out alpha to 0 over duration milliseconds, suspending until done.
 */
package hearts.ui

import androidx.compose.animation.core.tween

import board.BoardAnimations

suspend fun FadeOutWithDuration(
    animations: BoardAnimations,
    duration: Int
) = with(animations) {
    cardAnimation.fadeOutAlpha.animateTo(
        0f,
        tween(duration)
    )
}
