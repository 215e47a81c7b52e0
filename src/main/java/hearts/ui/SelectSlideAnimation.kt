package hearts.ui

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset

import board.BoardAnimations

import kotlin.jvm.internal.Ref

/** Slides a card up or down to a specific y-offset while preserving the card's current x-offset. */
suspend fun SelectSlideAnimation(
    animations: BoardAnimations,
    y: Ref.FloatRef
) {
    with(animations) {
        // x is read once at start, so later x changes are overridden; the duration is always 150
        // ms.
        cardAnimation.offset.animateTo(
            Offset(
                cardAnimation.offset.value.x,
                y.element
            ),
            tween(150)
        )
    }
}
