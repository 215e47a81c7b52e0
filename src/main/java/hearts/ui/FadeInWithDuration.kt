/*
 * Animates the card's fade-in alpha to 1 over duration milliseconds, suspending until finished.
 */
package hearts.ui

import androidx.compose.animation.core.tween

import board.BoardAnimations

suspend fun FadeInWithDuration(
    animations: BoardAnimations,
    duration: Int
) = with(animations) {
    cardAnimation.fadeInAlpha.animateTo(
        1f,
        tween(duration)
    )
}
