/*
 * Builds the settings sheet, a white surface with rounded top corners that shows one page view
 * above a fixed banner ad. The settings view model's current page chooses which options,
 * statistics or help view fills the content area, and both view models are passed straight through
 * to that view.
 */
package app.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.android.gms.ads.AdSize
import app.App
import app.ads.AdBanner
import app.config.AdConfig
import app.ui.settings.options.OptionsContentView
import app.ui.settings.statistics.StatisticsContentView
import app.ui.settings.help.HelpContentView

@Composable
fun SettingsContentView(appViewModel: App,
                        settingsViewModel: SettingsViewModel) {
    // Only the top two corners are rounded, each at 5 percent of the shape's size.
    Surface(modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(topStartPercent = 5, topEndPercent = 5),
            color = Color.White) {
        Box {
            // Leave room at the bottom for the banner
            Box(modifier = Modifier.fillMaxWidth().padding(bottom = AdSize.BANNER.height.dp)) {
                // Any page value other than these three leaves the content area empty.
                when(settingsViewModel.page.value) {
                    SettingsViewModel.Page.Options -> OptionsContentView(appViewModel, settingsViewModel)
                    SettingsViewModel.Page.Statistics -> StatisticsContentView(appViewModel, settingsViewModel)
                    SettingsViewModel.Page.Help -> HelpContentView(appViewModel, settingsViewModel)
                    else -> {}
                }
            }

            // The banner box is sized to the standard banner dimensions and anchored bottom
            // center, matching the bottom padding reserved above so it does not cover page
            // content.
            Box(modifier = Modifier.size(AdSize.BANNER.width.dp, AdSize.BANNER.height.dp).align(Alignment.BottomCenter)) {
                AdBanner(appViewModel, AdSize.BANNER, AdConfig.getInstance().adUnitId("ca-app-pub-0000000000000000/0000000000"))
            }
        }
    }
}
