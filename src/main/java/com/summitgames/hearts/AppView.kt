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
    app.navController = navController
    Box(modifier = Modifier.fillMaxSize()) {
        NavHost(navController, startDestination = "start") {
            composable("start", content = AppViewLambdas.lambda1)
            composable("menu", content = AppViewLambdas.lambda2)
            composable("options", content = AppViewLambdas.lambda3)
            composable("store", content = AppViewLambdas.lambda4)
            composable("stats", content = AppViewLambdas.lambda5)
            composable("help", content = AppViewLambdas.lambda6)
            composable("game", content = AppViewLambdas.lambda7)
            composable("link") { ui.home.link.LinkScreen(app) }
        }
        AnimatedVisibility(app.showLoading.value, content = AppViewLambdas.lambda8)
        AnimatedVisibility(app.showSettings.value, content = AppViewLambdas.lambda9)
        AnimatedVisibility(app.showLeaderboard.value, content = AppViewLambdas.lambda10)
        AnimatedVisibility(app.showStore.value, content = AppViewLambdas.lambda11)
        AnimatedVisibility(app.showMessage.value, content = AppViewLambdas.lambda12)
        AnimatedVisibility(app.showAdBackground.value, content = AppViewLambdas.lambda14)
    }
}
