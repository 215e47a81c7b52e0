/*
 * Instantly sets a card's scale to the given value, unanimated.
 */
package hearts.ui

import board.BoardAnimations

suspend fun moveScaleTo(animations: BoardAnimations, scale: Float) {
    val scaleAni = animations.animatables().scale()
    scaleAni.snapTo(scale)
}
