/*
 * Drives the progress animatable up to 1f over durationMillis with the default tween easing,
 * suspending the caller until it ends.
 */
package hearts.ui

import androidx.compose.animation.core.tween
import board.BoardAnimations

/**
 * Fades in through progress, not alpha; alpha keeps its current value.
 */
private suspend fun FadeInProgress(
    animations: BoardAnimations,
    durationMillis: Int,
) {
    val animatable = animations.animationState().progress()
    animatable.animateTo(
        targetValue = 1f,
        animationSpec = tween( durationMillis ),
    )
}
