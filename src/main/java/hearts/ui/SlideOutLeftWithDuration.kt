/*
 * Tweens the card left until it sits just past the board's left edge.
 */
package hearts.ui

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset

import board.BoardAnimations

import cards.CardMetrics

suspend fun SlideOutLeftWithDuration(
    animations: BoardAnimations,
    viewModel: GameBoardViewModel,
    duration: Int
) = with(animations) {
    // E.g. board width 800, card width 100 gives x = -450.
    cardAnimation.offset.animateTo(
        Offset(
            -(viewModel.boardWidth / 2f) - CardMetrics.size.width / 2f,
            0f),
        tween(duration)
    )
}
