/*
 * Undoes moveScaleOutTween's shrink on the same scale animatable.
 */
package hearts.ui

import board.BoardAnimations

suspend fun scaleInCompute(animations : BoardAnimations) {
    // Restores full size immediately, cancelling any scale animation still in progress.
    val scaleAni = animations.animatables().scale()
    scaleAni.snapTo(1f)
}
