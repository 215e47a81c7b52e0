/*
 * Lays out the pass step in a full-size column moved down by offset dp: the view model's message
 * as a hint, and a button that calls submitPass. The button reads passEnabled and sendButtonText
 * from Compose state, so it re-enables and relabels itself when those change. Its colour follows
 * the app's accent colour.
 */
package hearts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.App
import app.dimens.scaled

/**
 * While seat 0 picks the cards to pass: the hint, and the button that passes them once enough are
 * picked.
 */
@Composable
fun PassPanel(appViewModel: App, gameViewModel: GameViewModel, offset: Int) {
    Column(
        modifier = Modifier.fillMaxSize().offset(y = offset.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null message renders as an empty string.
        Text(text = gameViewModel.message.value ?: "", color = Color.White, fontSize = scaled(16).sp)
        Button(
            onClick = { gameViewModel.submitPass() },
            enabled = gameViewModel.passEnabled().value,
            // Disabled, a darker table under the white text, not Material's light grey.
            colors = ButtonDefaults.buttonColors(backgroundColor = appViewModel.accentColor.value, disabledBackgroundColor = Color.Black.copy(alpha = 0.3f))
        ) {
            Text(text = gameViewModel.sendButtonText.value, color = Color.White)
        }
    }
}
