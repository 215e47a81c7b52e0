/*
 * Covers the screen with the shared store content, using the view model from viewModel(), and a
 * close button that clears showStore.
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
import androidx.lifecycle.viewmodel.compose.viewModel
import app.App
import com.summitgames.hearts.R

/**
 * The store shown above the current screen.
 */
@Composable
fun StoreOverlay(app: App) {
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // viewModel() creates the StoreViewModel once for its owner and returns that same
            // instance on later compositions.
            StoreContent(app, viewModel())
            Button(onClick = { app.showStore.value = false }) { Text(stringResource(R.string.CLOSE)) }
        }
    }
}
