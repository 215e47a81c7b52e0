/*
 * Draws an Options title above OptionsList in a full-width column with 16dp padding. Unlike the
 * Help page, this column does not scroll.
 */
package app.ui.settings.options

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.App
import app.ui.settings.SettingsViewModel
import com.summitgames.hearts.R
import options.OptionsList

/**
 * The settings panel's Options page.
 */
@Composable
fun OptionsContentView(appViewModel: App, settingsViewModel: SettingsViewModel) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.OPTIONS), style = MaterialTheme.typography.h5)
        OptionsList()
    }
}
