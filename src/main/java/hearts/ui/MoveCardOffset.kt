package hearts.ui

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import board.BoardAnimations
import kotlin.jvm.internal.Ref

suspend fun moveCardOffset(
    animations: BoardAnimations,
    x: Ref.FloatRef,
    y: Ref.FloatRef,
    animationDuration: Int
) {
    // Refs are read once here, so later changes do not retarget; y ends 50 above y.element.
    val posAni = animations.animatables().position()
    posAni.animateTo(
        targetValue = Offset(x.element, y.element - 50f),
        animationSpec = tween(animationDuration)
    )
}
