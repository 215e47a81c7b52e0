/*
 * Suspends the calling coroutine while alpha runs down to 0 over durationMillis; cancelling the
 * coroutine stops alpha where it is.
 */
package hearts.ui

import androidx.compose.animation.core.tween
import board.BoardAnimations

/**
 * Tweens alpha down to 0; offset and progress are left untouched.
 */
private suspend fun FadeOutTween(
    animations: BoardAnimations,
    durationMillis: Int,
) {
    val animatable = animations.animationState().alpha()
    animatable.animateTo(
        targetValue = 0f,
        animationSpec = tween( durationMillis ),
    )
}
