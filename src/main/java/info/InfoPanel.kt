/*
 * Draws a half-transparent black pill of white text, centred over the whole table and moved
 * vertically by the caller's offset, showing the view model's pending prompt. It also calls
 * hideGameMessage each time the game message changes.
 */
package info

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.App
import app.dimens.scaled
import hearts.ui.GameViewModel

/**
 * The waiting text or the game's message, above the middle of the table.
 */
@Composable
fun InfoPanel(appViewModel: App, gameViewModel: GameViewModel, offset: Int) {
    // Each new message clears itself after 2 s unless a newer one replaced it.
    LaunchedEffect(gameViewModel.message.value) {
        // The effect is keyed on message.value, so it runs on first composition and again on every
        // change, and each change cancels the run before it.
        gameViewModel.hideGameMessage()
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // A null prompt becomes an empty string, so the pill is still drawn. Offset comes before
        // background, so the pill moves with the text. Padding comes after background, so it sits
        // inside the shape, and 50 percent corners make the ends fully round.
        Text(
            text = gameViewModel.pendingPrompt.value ?: "",
            modifier = Modifier.offset(y = offset.dp)
                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(50))
                .padding(horizontal = scaled(16).dp, vertical = scaled(6).dp),
            color = Color.White,
            fontSize = scaled(16).sp
        )
    }
}
