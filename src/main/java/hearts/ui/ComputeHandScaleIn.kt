/*
 * Animates a card's scale back to 1 over animationDuration.
 */
package hearts.ui

import androidx.compose.animation.core.tween
import board.BoardAnimations

suspend fun computeHandScaleIn(
    animations: BoardAnimations,
    animationDuration: Int,
    raised: Boolean,
    cardAnimationDelay: Int
) {
    val scaleAni = animations.animatables().scale()
    // The delay applies only when raised is true; tween's second positional argument is
    // delayMillis.
    val cardDelay = if (raised) cardAnimationDelay else 0
    scaleAni.animateTo(
        targetValue = 1f,
        animationSpec = tween(animationDuration, cardDelay)
    )

}
