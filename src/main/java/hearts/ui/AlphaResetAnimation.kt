package hearts.ui

import board.BoardAnimations

/** Instantly resets the fade-out alpha of the card to 0. */
suspend fun AlphaResetAnimation(animations: BoardAnimations) {
    // snapTo cancels any running fade-out on this alpha before setting it.
    animations.cardAnimation.fadeOutAlpha.snapTo(0f)
}
