package hearts.ui

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import board.BoardAnimations
import cards.CardMetrics

suspend fun computeHandMove(
    animations: BoardAnimations,
    x: Float,
    y: Float,
    animationDuration: Int,
    raised: Boolean,
    cardAnimationDelay: Int
) {
    // Raised state is read once before animating, so raising or lowering mid-flight does not
    // change the target; suspends until the move completes.
    val lifted = animations.isRaised()
    val posAni = animations.animatables().position()
    // The delay depends on the passed flag, the vertical shift on the animation state
    val cardDelay = if (raised) cardAnimationDelay else 0
    posAni.animateTo(
        targetValue = Offset(x, y + if (lifted) -CardMetrics.raiseOffset() else 0f),
        animationSpec = tween(animationDuration, delayMillis = cardDelay),
    )
}
