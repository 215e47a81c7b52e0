/*
 * Dims the screen and, at its bottom centre, shows a row of tab buttons taken from the given
 * options, plus a close button, with the content below. Each tab writes its page into a
 * SettingsViewModel that is also given to SettingsContentView.
 */
package settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.App
import app.ui.settings.SettingsContentView
import app.ui.settings.SettingsViewModel
import com.summitgames.hearts.R

/**
 * The settings panel: a tab per page of the options, the page below them.
 */
@Composable
fun SettingsPanel(app: App, options: SettingsOptions) {
    // viewModel() returns the instance its owner has stored, so the chosen page survives
    // recomposition.
    val settingsViewModel: SettingsViewModel = viewModel()
    val colors = ButtonDefaults.buttonColors(backgroundColor = app.accentColor.value)
    Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f))) {
        Column(modifier = Modifier.align(Alignment.BottomCenter)) {
            Row {
                for ((page, title) in options.pages) {
                    Button(onClick = { settingsViewModel.page.value = page }, colors = colors) { Text(stringResource(title)) }
                }
                // Clears the showSettings flag, which the menu sets to true to open this panel.
                Button(onClick = { app.showSettings.value = false }, colors = colors) { Text(stringResource(R.string.CLOSE)) }
            }
            SettingsContentView(app, settingsViewModel)
        }
    }
}
