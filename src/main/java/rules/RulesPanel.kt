/*
 * Dims the whole screen and shows the current rules' score limit with a hint to tap. A tap
 * anywhere clears showingRules.
 */
package rules

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ai.GameRule
import app.App
import app.dimens.scaled
import com.summitgames.hearts.R
import game.AppState
import hearts.ui.GameViewModel

/**
 * The rules of this game; a tap closes them.
 */
@Composable
fun RulesPanel(appViewModel: App, gameViewModel: GameViewModel, offset: Int) {
    // background and clickable come before offset, so the dim layer and the tap area cover the
    // full screen while the texts move down by offset dp.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable { gameViewModel.showingRules.value = false }
            .offset(y = offset.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // AppState's rules must be a GameRule, or the cast throws. Its targetScore fills the
        // format argument of SCORE_LIMIT.
        Text(
            text = stringResource(R.string.SCORE_LIMIT, (AppState.get().rules() as GameRule).targetScore()),
            color = Color.White,
            fontSize = scaled(17).sp
        )
        Text(text = stringResource(R.string.TAP_TO_CLOSE), color = Color.White, fontSize = scaled(14).sp)
    }
}
