/*
 * Fills the screen with a surface holding a title, the game server's players numbered from one
 * with the best score first, and a button that closes the overlay.
 */
package leaderboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.App
import com.summitgames.hearts.R

/**
 * The leaderboard shown above the current screen.
 */
@Composable
fun LeaderboardView(app: App, viewModel: LeaderboardViewModel) {
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(R.string.LEADERBOARD), style = MaterialTheme.typography.h4)
            // Each player's number comes from their place in the list, so equal scores get
            // different numbers in the order the server returned them. An empty list leaves only
            // the title and the button.
            viewModel.players().forEachIndexed { i, player -> Text("${i + 1}. ${player.username}  ${player.score}") }
            // Clears the showLeaderboard flag, which the menu's leaderboard button sets to true.
            Button(onClick = { app.showLeaderboard.value = false }) { Text(stringResource(R.string.CLOSE)) }
        }
    }
}
