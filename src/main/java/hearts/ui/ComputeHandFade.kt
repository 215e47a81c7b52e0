/*
 * Fades a card out by animating its alpha to fully transparent over animationDuration.
 */
package hearts.ui

import androidx.compose.animation.core.tween
import board.BoardAnimations

suspend fun computeHandFade(animations : BoardAnimations, animationDuration: Int, raised: Boolean, cardAnimationDelay: Int) {
    val alphaAni = animations.animatables().alpha()
    // Only a raised card waits cardAnimationDelay milliseconds, so others start fading at once.
    val cardDelay = if (raised) cardAnimationDelay else 0
    alphaAni.animateTo(
        targetValue = 0f,
        animationSpec = tween(animationDuration, delayMillis = cardDelay)
    )
}
