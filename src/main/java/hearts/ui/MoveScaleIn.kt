/*
 * Instantly resets a card's scale to 1, without animation.
 */
package hearts.ui

import board.BoardAnimations

suspend fun moveScaleIn(animations: BoardAnimations) {
    val scaleAni = animations.animatables().scale()
    scaleAni.snapTo(1f)
}
