/*
 * Shows the store content above a back button. StoreContent, which the overlay also uses, shows
 * the coin count and then either a note that ads are removed or a button to buy their removal.
 */
package store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.App
import com.summitgames.hearts.R
import services.AdManager

/**
 * The store screen: the coins the player holds.
 */
@Composable
fun StoreScreen(app: App, viewModel: StoreViewModel) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        StoreContent(app, viewModel)
        Button(onClick = { app.back() }) { Text(stringResource(R.string.BACK)) }
    }
}

/**
 * What the store shows and sells: the coins the player holds and the removal of ads.
 */
@Composable
fun StoreContent(app: App, viewModel: StoreViewModel) {
    Text(stringResource(R.string.STORE), style = MaterialTheme.typography.h4)
    // With no current user, the count shows 0.
    Text(stringResource(R.string.COINS, app.currentUser.value?.coins ?: 0))
    // AdManager is read at composition, and the buy button appears only while isAdFree is false.
    // The purchase itself is left to viewModel.buyAdFree.
    if (AdManager.get().isAdFree()) {
        Text(stringResource(R.string.ADS_REMOVED))
    } else {
        Button(onClick = { viewModel.buyAdFree(app) }) { Text(stringResource(R.string.REMOVE_ADS)) }
    }
}
