/*
 * Keeps reusable composable lambdas for the game screen: the two score views, the yes and no
 * labels, and the leave-game text. Each lambda is stored once and passed into a slot whose
 * receiver type it matches.
 */
package hearts.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.score.EndGameScoreView
import app.score.GameScoreView
import game.AppState
import game.GameMode
import com.summitgames.hearts.R

object GameComposableSingletons {
    /**
     * The AnimatedVisibilityScope receiver lets this lambda be passed directly as
     * AnimatedVisibility content.
     */
    val gameScoreContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        GameScoreView()
    }

    val endGameScoreContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        EndGameScoreView()
    }

    /**
     * The RowScope receiver fits row-based slots such as a Material Button's content.
     */
    val yesButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.YES), color = Color.White)
    }

    val noButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.NO), color = Color.White)
    }

    /**
     * The mode is read when this lambda composes. A Friendly game shows LEAVE_GAME_PRIVATE, and
     * any other mode shows LEAVE_GAME.
     */
    val leaveGameContent:@Composable () -> Unit = {
        Text(
            text = stringResource(
                if (AppState.current.mode == GameMode.Friendly) {
                    R.string.LEAVE_GAME_PRIVATE
                } else {
                    R.string.LEAVE_GAME
                }
            )
        )
    }
}
