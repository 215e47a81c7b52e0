package app.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.App
import com.google.android.gms.ads.AdSize

/**
 * A banner of the given size for the given ad unit.
 */
@Composable
fun AdBanner(appViewModel: App, adSize: AdSize, adUnitId: String) {
    Box(modifier = Modifier.size(adSize.width.dp, adSize.height.dp).background(Color.LightGray))
}
