/*
 * Shows a title, one line of text per statistic from the view model, and a back button. Unless a
 * caller passes a view model, viewModel() supplies one.
 */
package stats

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
import androidx.lifecycle.viewmodel.compose.viewModel
import app.App
import com.summitgames.hearts.R

/**
 * The statistics screen.
 */
@Composable
fun StatsScreen(app: App, viewModel: StatsViewModel = viewModel()) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.STATISTICS), style = MaterialTheme.typography.h4)
        StatsList(viewModel)
        Button(onClick = { app.back() }) { Text(stringResource(R.string.BACK)) }
    }
}

/**
 * The recorded counters, one line each.
 */
@Composable
fun StatsList(viewModel: StatsViewModel) {
    // Each line is the resolved title, a colon and the count, so a count of 3 ends in ": 3". The
    // rows are read again on every composition.
    for ((title, value) in viewModel.rows()) {
        Text(stringResource(title) + ": " + value)
    }
}
