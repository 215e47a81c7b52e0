/*
 * Places the offset animatable above the board at once, from the view model's board height and the
 * card height; snapTo also stops any offset animation already running.
 */
package hearts.ui

import androidx.compose.ui.geometry.Offset
import board.BoardAnimations
import cards.CardMetrics

/**
 * Jumps above the board with no tween: height 800, card 120 gives y -460.
 */
private suspend fun OffsetUpSnap(
    animations: BoardAnimations,
    viewModel: GameBoardViewModel,
) {
    val animatable = animations.animationState().offset()
    // Half the board plus half a card moves it just past the top edge
    animatable.snapTo(
        targetValue = Offset( 0f, -( viewModel.boardHeight() / 2f + CardMetrics.cardSize().height / 2f ) ),
    )
}
