/*
 * Tweens the board's animation alpha from its current value to the given alpha over
 * durationMillis, suspending the caller meanwhile.
 */
package hearts.ui

import androidx.compose.animation.core.tween
import board.BoardAnimations

private suspend fun FloatToAnimation(
    animations: BoardAnimations,
    alpha: Float,
    durationMillis: Int,
) {
    val animatable = animations.animationState().alpha()
    animatable.animateTo(
        targetValue = alpha,
        animationSpec = tween( durationMillis ),
    )
}
