package hearts.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import app.App
import help.HelpScreen
import leaderboard.LeaderboardView
import leaderboard.LeaderboardViewModel
import loading.LoadingIndicator
import menu.MenuScreen
import options.OptionsScreen
import services.AdManager
import services.Analytics
import settings.SettingsOptions
import settings.SettingsPanel
import start.StartScreen
import stats.StatsScreen
import stats.StatsViewModel
import store.StoreMessage
import store.StoreOverlay
import store.StoreScreen
import store.StoreViewModel

/**
 * Singleton composable lambdas used by the app view.
 */
internal object AppViewLambdas {
    // App.instance is read on each run rather than stored in this object.
    val startScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        StartScreen(App.instance)
    }
    val menuScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        MenuScreen(App.instance)
    }
    val optionsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        OptionsScreen(App.instance)
    }
    val storeScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        // viewModel() needs a ViewModelStoreOwner: without one it fails at once with
        // IllegalStateException; nothing falls back to a default owner. statsScreen and
        // leaderboardOverlay do the same.
        StoreScreen(App.instance, viewModel<StoreViewModel>())
    }
    val statsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        StatsScreen(App.instance, viewModel<StatsViewModel>())
    }
    val helpScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        HelpScreen(App.instance)
    }
    val gameScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        GameView(App.instance)
    }
    val loadingOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        LoadingIndicator()
    }
    val settingsOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        // A new SettingsOptions is constructed on every run of this lambda, so SettingsPanel
        // never receives the same instance twice.
        SettingsPanel(App.instance, SettingsOptions())
    }
    val leaderboardOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        LeaderboardView(App.instance, viewModel<LeaderboardViewModel>())
    }
    val storeOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        StoreOverlay(App.instance)
    }
    val messageOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        // The overlay message is cast to a non-null String on every run, so a null value
        // throws instead of showing an empty message.
        StoreMessage(App.instance, App.instance.overlayMessage.value as String)
    }
    val tapToCloseContent: @Composable () -> Unit = {
        // Full-size box with a centered "tap to close" label
        Box(modifier = Modifier.fillMaxSize()) {
            Text(
                text = stringResource(com.summitgames.hearts.R.string.TAP_TO_CLOSE),
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
    /**
     * tapToCloseContent is passed below as content, which works only because it is declared above
     * this property. Object properties initialize top to bottom, so moving this declaration above
     * tapToCloseContent would pass null.
     */
    val adBackgroundOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .clickable(enabled = App.instance.adBackgroundEnabled.value) {
                    // The analytics event is logged before handleBackgroundClick runs, so it
                    // is recorded even if that call throws.
                    Analytics.getInstance().logEvent("on_ad_background_click")
                    AdManager.getInstance().handleBackgroundClick()
                },
            color = Color.Black,
            content = tapToCloseContent
        )
    }
}
