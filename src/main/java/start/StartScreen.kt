/*
 * Centres the app title above a single play button that goes to the "menu" route.
 */
package start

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

/**
 * The first screen: the title and the way to the menu.
 */
@Composable
fun StartScreen(app: App) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.APP_TITLE), style = MaterialTheme.typography.h3)
        // The button colours are built from accentColor on each composition, so they follow any
        // change of accent.
        Button(
            onClick = { app.navigate("menu") },
            colors = ButtonDefaults.buttonColors(backgroundColor = app.accentColor.value)
        ) {
            Text(stringResource(R.string.PLAY))
        }
    }
}
