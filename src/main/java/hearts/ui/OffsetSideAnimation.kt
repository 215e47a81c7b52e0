/*
 * Tweens the board's animation offset sideways to a fixed target over durationMillis.
 */
package hearts.ui

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import board.BoardAnimations
import cards.CardMetrics

private suspend fun OffsetSideAnimation(
    animations: BoardAnimations,
    viewModel: GameBoardViewModel,
    durationMillis: Int
) {
    val animatable = animations.animationState().offset()
    // Target x is half the board width plus half a card width, with y at 0; for example, a board
    // of 1000 and a card of 100 give x 550.
    animatable.animateTo(
        targetValue = Offset( viewModel.boardWidth() / 2f + CardMetrics.cardSize().width / 2f, 0f ),
        animationSpec = tween( durationMillis ),
    )
}
