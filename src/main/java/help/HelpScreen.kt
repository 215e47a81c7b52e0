/*
 * Shows the rules in a scrolling, centred column: a title, the SECTIONS entries and a back button
 * that calls app.back(). Each section is a pair of string resource ids, so titles and paragraphs
 * follow the device language. Adding a pair to SECTIONS adds a section with no other change.
 */
package help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.App
import com.summitgames.hearts.R

/**
 * The help screen.
 */
@Composable
fun HelpScreen(app: App) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.HELP), style = MaterialTheme.typography.h4)
        HelpText()
        Button(onClick = { app.back() }) { Text(stringResource(R.string.BACK)) }
    }
}

/**
 * The order here is the order on screen; the first id of each pair is the heading and the second
 * its paragraph.
 */
private val SECTIONS = listOf(
    R.string.HELP_GOAL_TITLE to R.string.HELP_GOAL, R.string.HELP_PASS_TITLE to R.string.HELP_PASS,
    R.string.HELP_PLAY_TITLE to R.string.HELP_PLAY, R.string.HELP_MOON_TITLE to R.string.HELP_MOON
)

/**
 * The rules of the game, a title and a paragraph each.
 */
@Composable
fun HelpText() {
    // Destructures each Pair into its title id and text id.
    for ((title, text) in SECTIONS) {
        Text(stringResource(title), style = MaterialTheme.typography.h6)
        Text(stringResource(text))
    }
}
