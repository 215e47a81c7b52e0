/*
 * Moves the animation offset at once to the same target that OffsetSideAnimation tweens to.
 */
package hearts.ui

import androidx.compose.ui.geometry.Offset
import board.BoardAnimations
import cards.CardMetrics

private suspend fun OffsetSideSnap(
    animations: BoardAnimations,
    viewModel: GameBoardViewModel,
) {
    val animatable = animations.animationState().offset()
    // x is read from the board width at call time.
    animatable.snapTo(
        targetValue = Offset( viewModel.boardWidth() / 2f + CardMetrics.cardSize().width / 2f, 0f ),
    )
}
