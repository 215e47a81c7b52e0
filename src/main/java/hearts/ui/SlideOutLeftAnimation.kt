package hearts.ui

import androidx.compose.ui.geometry.Offset

import board.BoardAnimations

import cards.CardMetrics

/** Snaps the card to just past the left edge of the board. */
suspend fun SlideOutLeftAnimation(
    animations: BoardAnimations,
    viewModel: GameBoardViewModel
) {
    with(animations) {
        // Offset is from centre, so board width 400 and card width 60 give x=-230; y returns to 0.
        cardAnimation.offset.snapTo(
            Offset(
                -(viewModel.boardWidth / 2f) - CardMetrics.size.width / 2f,
                0f)
        )
    }
}
