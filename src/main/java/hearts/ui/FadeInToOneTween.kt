package hearts.ui

import androidx.compose.animation.core.tween

import board.BoardAnimations

/** Fades the card in to full alpha. */
suspend fun FadeInToOneTween(
    animations: BoardAnimations,
    duration: Int
) {
    with(animations) {
        // animateTo suspends until done, and the duration is in milliseconds.
        cardAnimation.fadeInAlpha.animateTo(
            1f,
            tween(duration)
        )
    }
}
