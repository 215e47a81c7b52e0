/*
 * Tweens the card up to just past the board's top edge.
 */
package hearts.ui

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset

import board.BoardAnimations

import cards.CardMetrics

suspend fun SlideUpWithDuration(
    animations: BoardAnimations,
    viewModel: GameBoardViewModel,
    duration: Int
) = with(animations) {
    // E.g. board height 1200, card height 160 gives y = -680.
    cardAnimation.offset.animateTo(
        Offset(
            0f,
            -(viewModel.boardHeight / 2f) - CardMetrics.size.height / 2f),
        tween(duration)
    )
}
