/*
 * Snaps the board's animation progress, not its alpha, to 1 at once.
 */
package hearts.ui

import board.BoardAnimations

private suspend fun FadeInSnap(
    animations: BoardAnimations,
){
    animations.animationState().progress().snapTo(
        targetValue = 1f
    )
}
