/*
 * Snaps a card to x = 0 and y = half the board height plus half a card height.
 */
package hearts.ui

import androidx.compose.ui.geometry.Offset
import board.BoardAnimations
import cards.CardMetrics

suspend fun moveToBottomCenter(
    animations: BoardAnimations,
    viewModel: GameBoardViewModel
) {
    val boardHeight = viewModel.boardHeight()
    val posAni = animations.animatables().position()
    // For example, board height 800 and card height 120 give y = 400 + 60 = 460.
    val halfCardHeight = CardMetrics.cardSize().height / 2
    posAni.snapTo(
        Offset(0f, boardHeight / 2 + halfCardHeight)
    )

}
