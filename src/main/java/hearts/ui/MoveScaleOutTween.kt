/*
 * Shrinks the scale animatable from its current value to CardMetrics.shrunkScale(). scaleInCompute
 * is the counterpart that snaps scale back to 1.
 */
package hearts.ui

import androidx.compose.animation.core.tween
import board.BoardAnimations
import cards.CardMetrics

/**
 * Suspends until the scale reaches shrunkScale over animationDuration milliseconds.
 */
suspend fun moveScaleOutTween(animations: BoardAnimations, animationDuration: Int) {
    val scaleAni = animations.animatables().scale()
    scaleAni.animateTo(
        targetValue = CardMetrics.shrunkScale(),
        animationSpec = tween(animationDuration)
    )
}
