/*
 * Draws one seat as a rounded column from the player's seat view model and the game's current
 * turn: name, scores, an optional timer bar and the last reaction. It reads Compose state values,
 * so it redraws when any of these change.
 */
package hearts.ui

import ai.GamePlayer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.App

/**
 * A seat: name, deal and game score, the turn timer and the last reaction. The seat whose turn it
 * is takes the accent colour.
 */
@Composable
fun PlayerSeat(appViewModel: App, gameViewModel: GameViewModel, player: GamePlayer, modifier: Modifier) {
    val seat = player.getViewModel()
    val background = if (gameViewModel.currentTurn.value == player.getSeatIndex()) {
        appViewModel.accentColor.value
    } else {
        Color.Black.copy(alpha = 0.5f)
    }
    Column(
        modifier = modifier.background(background, RoundedCornerShape(10)).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = player.getName(), color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1)
        // Round score first, then game score: 5 and 42 read "5 / 42".
        Text(text = "${seat.roundScore.value} / ${seat.gameScore.value}", color = Color.White)
        // The bar shows only while the timer runs; the Double progress is converted to Float for
        // the indicator.
        if (seat.timerRunning.value) {
            LinearProgressIndicator(progress = seat.progress.value.toFloat(), color = Color.White)
        }
        // A null reaction draws nothing.
        seat.reaction.value?.let { Text(text = it, color = Color.Yellow) }
    }
}
