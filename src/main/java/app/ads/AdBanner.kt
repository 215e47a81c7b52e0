/*
 * Draws a light-grey box at the banner's size, tagged "AdBanner" for UI tests, whenever AdManager
 * does not report the player ad-free. Otherwise nothing is drawn.
 */
package app.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.App
import com.google.android.gms.ads.AdSize
import services.AdManager

/**
 * A banner of the given size for the given ad unit, from the ads stand-in: none once the player
 * paid to remove ads.
 */
@Composable
fun AdBanner(appViewModel: App, adSize: AdSize, adUnitId: String) {
    if (!AdManager.get().isAdFree()) {
        // AdSize gives its width and height in dp, so they go to the modifier unchanged.
        Box(modifier = Modifier.size(adSize.width.dp, adSize.height.dp).background(Color.LightGray).testTag("AdBanner"))
    }
}
