/*
 * Draws a rounded dark-grey track, a coloured fill growing from its left edge, and the score
 * centred on top. The caller's modifier sets the track's size.
 */
package app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * A bar filled in proportion to score out of maxScore, with the score written on it.
 */
@Composable
fun ScoreBadge(score: Int, maxScore: Int, color: Color, modifier: Modifier) {
    Box(
        modifier = modifier.background(Color.DarkGray, RoundedCornerShape(50)),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier.align(Alignment.CenterStart)
                .fillMaxHeight()
                .fillMaxWidth((score.toFloat() / maxScore).coerceIn(0f, 1f))
                .background(color, RoundedCornerShape(50))
        )
        // Placed last in the Box, so it draws over the fill.
        Text(text = score.toString(), color = Color.White, fontWeight = FontWeight.Bold)
    }
}
