/*
 * Builds a full-screen Box holding the navigation graph and, above it, six overlays that animate
 * in and out as App's flags change. It gives its navigation controller to App, so App.navigate and
 * App.back work once this has composed.
 */
package com.summitgames.hearts

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.App
import hearts.ui.AppViewLambdas

/**
 * The app's root: the screens, with the overlays drawn above them while App's flags say so.
 */
@Composable
fun AppView(app: App) {
    val navController = rememberNavController()
    // Assigned on every composition. rememberNavController keeps the same controller across
    // compositions.
    app.navController = navController
    Box(modifier = Modifier.fillMaxSize()) {
        // The app opens on "start", and every route passed to App.navigate must be one of these.
        NavHost(navController, startDestination = "start") {
            composable("start", content = AppViewLambdas.startScreen)
            composable("menu", content = AppViewLambdas.menuScreen)
            composable("options", content = AppViewLambdas.optionsScreen)
            composable("store", content = AppViewLambdas.storeScreen)
            composable("stats", content = AppViewLambdas.statsScreen)
            composable("help", content = AppViewLambdas.helpScreen)
            composable("game", content = AppViewLambdas.gameScreen)
            composable("link") { ui.home.link.LinkScreen(app) }
        }
        // These are drawn in this order after the NavHost, so each overlay lies above the screens
        // and above the overlays listed before it. The ad background is topmost.
        AnimatedVisibility(app.showLoading.value, content = AppViewLambdas.loadingOverlay)
        AnimatedVisibility(app.showSettings.value, content = AppViewLambdas.settingsOverlay)
        AnimatedVisibility(app.showLeaderboard.value, content = AppViewLambdas.leaderboardOverlay)
        AnimatedVisibility(app.showStore.value, content = AppViewLambdas.storeOverlay)
        AnimatedVisibility(app.showMessage.value, content = AppViewLambdas.messageOverlay)
        AnimatedVisibility(app.showAdBackground.value, content = AppViewLambdas.adBackgroundOverlay)
    }
}
