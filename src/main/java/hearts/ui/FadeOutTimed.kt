package hearts.ui

import androidx.compose.animation.core.tween
import board.BoardAnimations

/**
 * Same steps as FadeOutTween: alpha tweened to 0 over durationMillis.
 */
private suspend fun FadeOutTimed(
    animations: BoardAnimations,
    durationMillis: Int,
){
    animations.animationState().alpha().animateTo(
        targetValue = 0f,
        animationSpec = tween( durationMillis ),
    )
}
