package prompt

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import hearts.ui.GameViewModel

/**
 * The corner control of online games that opens and closes the reaction picker.
 */
@Composable
fun ContinuePrompt(gameViewModel: GameViewModel, modifier: Modifier) {
    Box(
        modifier = modifier.background(Color.White, CircleShape).clickable {
            gameViewModel.reactionsVisible.value = !gameViewModel.reactionsVisible.value
        }
    )
}
