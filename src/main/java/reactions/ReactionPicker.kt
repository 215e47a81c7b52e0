/*
 * Covers the screen with a tap layer that calls reactionPanel.hide. At the bottom right it shows a
 * row of accent-coloured circles, one per string in gameViewModel.reactions. Each circle shows its
 * string and passes it to showReaction when tapped.
 */
package reactions

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.App
import app.dimens.scaled
import hearts.ui.GameViewModel

/**
 * The reactions seat 0 may send, each a plain circle with its key; a tap beside them closes the
 * picker.
 */
@Composable
fun ReactionPicker(appViewModel: App, gameViewModel: GameViewModel) {
    // The full-screen clickable lies under the circles. A tap on a circle is taken by that
    // circle's own clickable and does not reach this one.
    Box(
        modifier = Modifier.fillMaxSize().clickable { gameViewModel.reactionPanel.hide() },
        contentAlignment = Alignment.BottomEnd
    ) {
        // The padding lifts the row scaled(130) dp from the bottom and scaled(50) dp from the
        // right edge.
        Row(
            modifier = Modifier.padding(end = scaled(50).dp, bottom = scaled(130).dp),
            horizontalArrangement = Arrangement.spacedBy(scaled(6).dp)
        ) {
            // Reactions appear in list order. An empty list draws no circles, but a tap on the
            // layer still calls hide.
            for (reaction in gameViewModel.reactions) {
                Box(
                    modifier = Modifier.size(scaled(40).dp)
                        .background(appViewModel.accentColor.value, CircleShape)
                        .clickable { gameViewModel.showReaction(reaction) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = reaction, color = Color.White)
                }
            }
        }
    }
}
