/*
 * Sets the board's animation alpha to 0 at once, with no tween.
 */
package hearts.ui

import board.BoardAnimations

private suspend fun FadeOutSnap(
    animations: BoardAnimations,
){
    animations.animationState().alpha().snapTo(
        targetValue = 0f
    )
}
