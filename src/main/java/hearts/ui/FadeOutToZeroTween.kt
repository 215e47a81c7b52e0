package hearts.ui

import androidx.compose.animation.core.tween

import board.BoardAnimations

/** Fades the card out to alpha of 0 from the current alpha. */
suspend fun FadeOutToZeroTween(
    animations: BoardAnimations,
    duration: Int
) {
    with(animations) {
        // Duration is in milliseconds; if alpha is already 0 this finishes at once.
        cardAnimation.fadeOutAlpha.animateTo(
            0f,
            tween(duration)
        )
    }
}
