/*
 * Snaps the card's fade-out alpha straight to 0 without animating.
 */
package hearts.ui

import board.BoardAnimations

suspend fun FadeOutAnimation(animations: BoardAnimations) {
    animations.cardAnimation.fadeOutAlpha.snapTo(0f)
}
