/*
 * Draws a white circle with small black react text that flips gameViewModel.reactionsVisible on
 * each tap. The caller's modifier sets its size and place.
 */
package prompt

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.summitgames.hearts.R
import hearts.ui.GameViewModel

/**
 * The corner control of online games that opens and closes the reaction picker.
 */
@Composable
fun ContinuePrompt(gameViewModel: GameViewModel, modifier: Modifier) {
    // background and clickable come after the caller's modifier, so the circle and its tap area
    // fill whatever bounds that modifier sets.
    Box(
        modifier = modifier.background(Color.White, CircleShape).clickable {
            gameViewModel.reactionsVisible.value = !gameViewModel.reactionsVisible.value
        },
        contentAlignment = Alignment.Center
    ) {
        // The font size is a fixed 10 sp, not scaled like the text on the other panels.
        Text(text = stringResource(R.string.REACT), color = Color.Black, fontSize = 10.sp)
    }
}
