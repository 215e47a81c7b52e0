/*
 * Shows the options screen, whose list saves each choice the moment it is made: the target score
 * through EventLogger and the switches through Settings. Each control copies its saved value into
 * remembered state on first composition. On a tap it saves the new value and then updates that
 * state, so the control redraws. Two buttons lead to the "link" route and back.
 */
package options

import ai.EventLogger
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.App
import com.summitgames.hearts.R
import qa.Settings

/**
 * The options screen.
 */
@Composable
fun OptionsScreen(app: App) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.OPTIONS), style = MaterialTheme.typography.h4)
        OptionsList()
        Button(onClick = { app.navigate("link") }) { Text(stringResource(R.string.LINK_ACCOUNT)) }
        Button(onClick = { app.back() }) { Text(stringResource(R.string.BACK)) }
    }
}

/**
 * These are the only target scores offered. A saved score outside this list leaves no radio button
 * selected.
 */
private val TARGET_SCORES = listOf(50, 100, 150)

/**
 * The options the game reads, each saved as soon as it changes.
 */
@Composable
fun OptionsList() {
    val settings = Settings.instance
    // The score is read from EventLogger only on first composition; after that, only taps here
    // change it.
    val target = remember { mutableStateOf(EventLogger.instance.getTargetScore()) }
    Text(stringResource(R.string.TARGET_SCORE))
    Row {
        for (score in TARGET_SCORES) {
            // The whole row is the tap target. RadioButton gets a null onClick, so it draws its
            // state but handles no taps.
            Row(Modifier.selectable(target.value == score) {
                EventLogger.instance.setTargetScore(score)
                target.value = score
            }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = target.value == score, onClick = null)
                Text("$score")
            }
        }
    }
    OptionSwitch(R.string.AUTO_PLAY, settings.isAutoPlayEnabled(), settings::setAutoPlayEnabled)
    // isTimerEnabled is a property while the other settings are functions. Each setting is read
    // once, as the switch's starting value.
    OptionSwitch(R.string.TURN_TIMER, settings.isTimerEnabled, settings::setTimerEnabled)
    OptionSwitch(R.string.COLLECT_ALL, settings.isCollectAllEnabled(), settings::setCollectAllEnabled)
    OptionSwitch(R.string.RATING_PROMPT_OFF, settings.isRatingDisabled(), settings::setRatingDisabled)
}

@Composable
private fun OptionSwitch(title: Int, value: Boolean, save: (Boolean) -> Unit) {
    // remember keeps the first value, so a setting changed elsewhere shows only after the switch
    // leaves composition and comes back.
    val checked = remember { mutableStateOf(value) }
    Row(Modifier.toggleable(checked.value) {
        save(it)
        checked.value = it
    }, verticalAlignment = Alignment.CenterVertically) {
        Switch(checked = checked.value, onCheckedChange = null)
        Text(stringResource(title))
    }
}
