package hearts.ui

import androidx.compose.ui.geometry.Offset

import board.BoardAnimations

import kotlin.jvm.internal.Ref

/** Snaps the card to 50 above the given position. */
suspend fun MoveUpAnimation(
    animations: BoardAnimations,
    x: Ref.FloatRef,
    y: Ref.FloatRef
) {
    // y.element is read once here, so y=120 snaps the card to y=70.
    with(animations) {
        cardAnimation.offset.snapTo(
            Offset(x.element, (y.element - 50f))
        )
    }
}
