/*
 * Draws a dimmed full-screen panel with a title, the winner's name, every player's name and game
 * score, and a close hint, all read from AppState's game. Tapping anywhere hides the match result
 * on the game's view model and then navigates to the game's lobby.
 */
package app.score

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.dimens.scaled
import com.summitgames.hearts.R
import game.AppState

/**
 * The match result: the final scores, lowest first. A tap leaves the game.
 */
@Composable
fun EndGameScoreView() {
    // Sorted lowest score first, so first() is the winner. sortedBy keeps equal scores in
    // getPlayers() order, so the first of several tied players is the one named. Scores of 40, 26
    // and 103 list as 26, 40, 103.
    val players = AppState.get().getGame().getPlayers().sortedBy { it.getGameScore() }
    Surface(
        modifier = Modifier.fillMaxSize().clickable {
            // With no game view model, the safe call skips the hide and the tap only navigates.
            AppState.get().getGameViewModel()?.matchResultVisible?.value = false
            AppState.get().navigate(AppState.get().getGame().getLobby())
        },
        color = Color.Black.copy(alpha = 0.8f)
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.MULTI_GAME_RESULT),
                color = Color.White,
                fontSize = 20.scaled.sp,
                fontWeight = FontWeight.Bold
            )
            // With no players, only the title and the close hint show.
            if (players.isNotEmpty()) {
                Text(text = stringResource(R.string.GAME_RESULT, players.first().getName()), color = Color.White)
            }
            for (player in players) {
                Text(text = player.getName() + "  " + player.getGameScore(), color = Color.White, fontSize = 17.scaled.sp)
            }
            Text(text = stringResource(R.string.TAP_TO_CLOSE), color = Color.White)
        }
    }
}
