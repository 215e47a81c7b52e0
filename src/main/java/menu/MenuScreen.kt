/*
 * Shows the title and a centred column of buttons. Some buttons prepare a game in AppState and
 * then go to the "game" route, some go to another named route, and two raise the leaderboard or
 * settings overlay flag on App. All the buttons share one colour set taken from the app's accent
 * colour.
 */
package menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.App
import com.summitgames.hearts.R
import game.AppState
import game.GameMode

/**
 * The menu: a new game in each mode, and the ways to the other screens and overlays.
 */
@Composable
fun MenuScreen(app: App) {
    // The colour set is built from accentColor.value on each composition, so a new accent colour
    // recolours every button below.
    val colors = ButtonDefaults.buttonColors(backgroundColor = app.accentColor.value)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.APP_TITLE), style = MaterialTheme.typography.h4)
        // Quick game resumes whatever game AppState already holds instead of starting a new one.
        // AppState is ready before navigate is called.
        Button(onClick = {
            AppState.getInstance().resumeGame()
            app.navigate("game")
        }, colors = colors) { Text(stringResource(R.string.QUICK_GAME)) }
        // Each mode is paired with its title so that one loop makes all three buttons. Every tap
        // starts a new game in that mode before the game route opens.
        for ((mode, title) in listOf(GameMode.Multiplayer to R.string.MULTIPLAYER, GameMode.Tournament to R.string.TOURNAMENT,
                GameMode.Friendly to R.string.FRIENDLY_GAME)) {
            Button(onClick = {
                AppState.getInstance().newGame(mode)
                app.navigate("game")
            }, colors = colors) { Text(stringResource(title)) }
        }
        Button(onClick = { app.navigate("options") }, colors = colors) { Text(stringResource(R.string.OPTIONS)) }
        Button(onClick = { app.navigate("stats") }, colors = colors) { Text(stringResource(R.string.STATISTICS)) }
        Button(onClick = { app.navigate("help") }, colors = colors) { Text(stringResource(R.string.HELP)) }
        Button(onClick = { app.navigate("store") }, colors = colors) { Text(stringResource(R.string.STORE)) }
        // These two buttons set flags on App instead of navigating, so the menu stays the current
        // screen under the overlay.
        Button(onClick = { app.showLeaderboard.value = true }, colors = colors) { Text(stringResource(R.string.LEADERBOARD)) }
        Button(onClick = { app.showSettings.value = true }, colors = colors) { Text(stringResource(R.string.SETTINGS)) }
    }
}
