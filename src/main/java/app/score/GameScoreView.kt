/*
 * Shows a dimmed full-screen overlay with a centred black card listing each player's score, filled
 * from ScoreViewModel. When the view enters composition it records a screen view and asks the view
 * model to load scores, and when it leaves it resets the view model. The header shows either the
 * game result with the winner's name or the target score, read directly from AppState. Tapping the
 * backdrop or the close image hides the overlay's click handling and reports the dismissal to the
 * view model.
 */
package app.score

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.components.ScoreBadge
import app.dimens.scaled
import services.ScreenTracker
import game.AppState
import app.theme.ScoreColors
import com.summitgames.hearts.R
import ai.GameRule

@Composable
fun GameScoreView(
    viewModel: ScoreViewModel = viewModel()
) {

    // Remembered across recompositions; once either dismiss handler sets it false, both clickables
    // are disabled, so onEndScoreDismissed runs at most once while this view stays composed.
    val showScores = remember { mutableStateOf(true) }
    // The constant key makes the effect run once on entering composition and dispose once on
    // leaving. Effects run after composition, so the first frame may be drawn with empty rows and
    // then recomposes when loadScores sets rows and winnerName.
    DisposableEffect(true) {
        ScreenTracker.track("score_view", "GameScoreView")
        viewModel.loadScores()

        onDispose {
            // Clears rows and sets lowestScore back to Int.MAX_VALUE, so a later loadScores on the
            // same view model picks the winner from fresh scores.
            viewModel.reset()
        }
    }

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .clickable(enabled = showScores.value) {
                showScores.value = false
                viewModel.onEndScoreDismissed()
            },
        color = Color.Black.copy(alpha = 0.4f)
    ) {
        Box {
            Surface(
                modifier = Modifier
                    .width(482.scaled.dp)
                    .height(250.scaled.dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Repeats the backdrop's dismiss logic, sharing the same showScores guard.
                    Image(
                        painter = painterResource(id = R.drawable.close_button),
                        contentDescription = null,
                        modifier = Modifier
                            .size(30.scaled.dp, 30.scaled.dp)
                            .offset(x = -(6.scaled.dp), y = 6.scaled.dp)
                            .clickable(enabled = showScores.value) {
                                showScores.value = false
                                viewModel.onEndScoreDismissed()
                            }
                    )
                }
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Read from the AppState singleton rather than the view model, so the header
                    // follows isGameOver at each recomposition.
                    if (AppState.instance.game().isGameOver()) {
                        Text(
                            text = stringResource(id = R.string.MULTI_GAME_RESULT),
                            color = Color.White,
                            fontSize = 20.scaled.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(2.scaled.dp))
                        // winnerName is the lowest-scoring player chosen by loadScores, and stays
                        // an empty string until that call runs.
                        Text(
                            text = stringResource(id = R.string.GAME_RESULT,
                                viewModel.winnerName.value),
                            color = Color.White,
                            fontSize = 14.scaled.sp,
                            fontWeight = FontWeight.Normal
                        )
                    } else {
                        // rules() must return a GameRule here, or the cast throws.
                        val targetScore = (AppState.instance
                            .rules() as GameRule).targetScore()
                        Text(
                            text = stringResource(id = R.string.SCORE_LIMIT, targetScore),
                            color = Color.White,
                            fontSize = 17.scaled.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                    Spacer(modifier = Modifier.height(20.scaled.dp))
                    // loadScores sorts rows by ascending score, so the lowest score is drawn at
                    // the top.
                    for (row in viewModel.rows.value) {
                        Row {
                            // Colour comes from ScoreColors.forScore of the row's score, not from
                            // the row's usernameColor.
                            Text(
                                text = row.username,
                                modifier = Modifier.width(90.scaled.dp),
                                color = ScoreColors.forScore(row.score),
                                fontWeight = FontWeight.Bold,
                                fontSize = 20.scaled.sp,
                                textAlign = TextAlign.End,
                                maxLines = 1
                            )
                            Spacer(modifier = Modifier.width(8.scaled.dp))
                            val targetScore = (AppState.instance
                                .rules() as GameRule).targetScore()
                            // Takes row.rank, which loadScores fills with the online player's
                            // score, together with the target score and the colour of the row's
                            // rank.
                            ScoreBadge(
                                row.rank,
                                targetScore, row.color.badgeColor(),
                                Modifier.size(270.scaled.dp, 30.scaled.dp)
                            )
                            Spacer(modifier = Modifier.width(8.scaled.dp))
                            // Alpha 0 hides non-positive variations but keeps the 90 dp width, so
                            // badges stay aligned across rows. For example, a rankVariation of 0
                            // still lays out an invisible "+0".
                            Text(
                                text = "+" + row.rankVariation,
                                modifier = Modifier
                                    .width(90.scaled.dp)
                                    .alpha(if (row.rankVariation > 0) 1.0f else 0.0f),
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                fontSize = 20.scaled.sp,
                                textAlign = TextAlign.Start
                            )
                        }
                        // Adds 12 dp below every row, including the last one.
                        Spacer(modifier = Modifier.height(12.scaled.dp))
                    }
                }
            }
        }
    }
}
