/*
 * Lists the settings tabs in display order, pairing each page with the string id of its button
 * title.
 */
package settings

import app.ui.settings.SettingsViewModel.Page
import com.summitgames.hearts.R

/**
 * The pages the settings panel offers, each with its tab title.
 */
class SettingsOptions {
    val pages = listOf(Page.Options to R.string.OPTIONS, Page.Statistics to R.string.STATISTICS, Page.Help to R.string.HELP)
}
