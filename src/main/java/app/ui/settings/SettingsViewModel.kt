/*
 * Holds the page the settings panel shows as Compose state, opening on Options.
 */
package app.ui.settings

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

/**
 * The settings panel's view model: the page it shows.
 */
class SettingsViewModel : ViewModel() {
    enum class Page {
        Options, Statistics, Help
    }

    val page = mutableStateOf(Page.Options)
}
