/*
 * Instantly makes a card fully transparent, with no animation.
 */
package hearts.ui

import board.BoardAnimations

suspend fun fadeOutStart(animations : BoardAnimations) {
    val alphaAni = animations.animatables().alpha()
    alphaAni.snapTo(0.0f)
}
