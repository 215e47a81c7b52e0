/*
 * Draws a Help title above HelpText in a full-width column.
 */
package app.ui.settings.help

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.App
import app.ui.settings.SettingsViewModel
import com.summitgames.hearts.R
import help.HelpText

/**
 * The settings panel's Help page.
 */
@Composable
fun HelpContentView(appViewModel: App, settingsViewModel: SettingsViewModel) {
    // verticalScroll comes before padding, so the 16dp padding scrolls with the text. The whole
    // page, title included, scrolls when the help is taller than the screen.
    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.HELP), style = MaterialTheme.typography.h5)
        HelpText()
    }
}
