/*
 * Gives four fixed colours, one per place in declaration order, each returned by badgeColor.
 */
package app.ranking

import androidx.compose.ui.graphics.Color

/**
 * The colour of each place in the score table, best first; tied players share one.
 */
enum class RankColor(private val color: Color) {
    First(Color(0xFFFFC107)),
    Second(Color(0xFFB0BEC5)),
    Third(Color(0xFFCD7F32)),
    Fourth(Color(0xFF757575));

    fun badgeColor() = color
}
