package hearts.ui

import androidx.compose.animation.core.tween
import board.BoardAnimations

/**
 * Same steps as FadeInProgress: progress, not alpha, tweened to 1.
 */
private suspend fun FadeInTimed(
    animations: BoardAnimations,
    durationMillis: Int
){
    animations.animationState().progress().animateTo(
        targetValue = 1f,
        animationSpec = tween( durationMillis ),
    )
}
