/*
 * Draws the away-from-keyboard overlay as a full-screen surface with 80% opaque black, filled with
 * the shared AfkComposableSingletons content.
 */
package app.afk

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import hearts.ui.GameViewModel
import app.App

@Composable
fun AFKView(appViewModel: App, viewModel: GameViewModel) {

    // The surface's colour dims whatever is drawn beneath it.
    Surface(
        color = Color.Black.copy(alpha = 0.8f),
        modifier = Modifier.fillMaxSize(),
        content = AfkComposableSingletons.content
    )
}
