package hearts.ui

import board.BoardAnimations

/** Instantly sets the fade-in alpha of the card to 1. */
suspend fun FadeInAnimation(animations: BoardAnimations) {
    // snapTo cancels any running fade-in on this alpha before setting it.
    animations.cardAnimation.fadeInAlpha.snapTo(1f)
}
