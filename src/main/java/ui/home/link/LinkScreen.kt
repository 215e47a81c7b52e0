/*
 * Draws the account-link form, with its fields and buttons chosen by the view model's mode.
 * Default offers linking. Update offers update, sign-out and deletion. Choice reports a taken
 * e-mail and offers retrieve or override. Result shows only the outcome. The text fields write
 * straight back into the view model's email and password state, and every mode ends with a back
 * button.
 */
package ui.home.link

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.App
import app.ui.field.RoundedTextField
import com.summitgames.hearts.R
import network.PlayerRepository
import ui.home.link.LinkViewModel.LinkStatus
import ui.home.link.LinkViewModel.Mode

/**
 * The form linking the player's account to an e-mail: the buttons the view model's mode offers.
 */
@Composable
fun LinkScreen(app: App) {
    // The view model reads the signed-in player: a guest is signed in first when none is.
    remember { PlayerRepository.getInstance().connect() }
    // viewModel() returns the same LinkViewModel across recompositions, so typed values survive
    // redraws.
    val viewModel = viewModel<LinkViewModel>()
    val mode = viewModel.mode.value
    val color = app.accentColor.value
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.LINK_ACCOUNT), style = MaterialTheme.typography.h4)
        if (mode == Mode.Result) {
            // Any status other than SUCCESS is shown as bad credentials.
            Text(stringResource(if (viewModel.status.value == LinkStatus.SUCCESS) R.string.SUCCESS else R.string.BAD_CREDENTIALS))
        } else {
            RoundedTextField(app, viewModel.email.value, stringResource(R.string.EMAIL), color) { viewModel.email.value = it }
            RoundedTextField(app, viewModel.password.value, stringResource(R.string.PASSWORD), color) { viewModel.password.value = it }
        }
        when (mode) {
            Mode.Default -> Button(onClick = { viewModel.link() }) { Text(stringResource(R.string.LINK)) }
            Mode.Update -> {
                Button(onClick = { viewModel.update() }) { Text(stringResource(R.string.UPDATE)) }
                // Sign-out and deletion leave the screen right after they start, without waiting
                // to show a result.
                Button(onClick = { viewModel.signOut(); app.back() }) { Text(stringResource(R.string.SIGN_OUT)) }
                Button(onClick = { viewModel.deleteAccount(); app.back() }) { Text(stringResource(R.string.DELETE_ACCOUNT)) }
            }
            Mode.Choice -> {
                Text(stringResource(R.string.EMAIL_TAKEN))
                Button(onClick = { viewModel.retrieve() }) { Text(stringResource(R.string.RETRIEVE)) }
                Button(onClick = { viewModel.override() }) { Text(stringResource(R.string.OVERRIDE)) }
            }
            // Result has no actions of its own, so only the back button follows.
            Mode.Result -> {}
        }
        Button(onClick = { app.back() }) { Text(stringResource(R.string.BACK)) }
    }
}
