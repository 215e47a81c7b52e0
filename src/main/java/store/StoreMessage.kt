/*
 * Covers the screen with a surface showing the given text and an OK button that clears App's
 * showMessage flag.
 */
package store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.App
import com.summitgames.hearts.R

/**
 * A message from the store, closed with OK.
 */
@Composable
fun StoreMessage(app: App, message: String) {
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The message is shown exactly as given, not looked up as a resource.
            Text(message)
            Button(onClick = { app.showMessage.value = false }) { Text(stringResource(R.string.OK)) }
        }
    }
}
