/*
 * Draws every board card over a full-screen tap area and writes the board's pixel size to the view
 * model on each composition. A close hint shows while the game view model's readyButtonVisible is
 * true.
 */
package board

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.App
import app.dimens.scaled
import com.summitgames.hearts.R
import com.summitgames.hearts.ui.board.AnimatedCard
import finishdeal.FinishDealAction
import game.AppState
import hearts.ui.GameBoardViewModel

/**
 * The cards of the board, each where its animatables put it from the centre. A tap on a card the
 * board marks playable goes to the board; any other tap goes to action, which the Ready step asks for.
 */
@Composable
fun FinishDealOverlay(appViewModel: App, viewModel: GameBoardViewModel, action: FinishDealAction) {
    // pointerInput is keyed on Unit, so its tap detector starts once and keeps the action passed
    // in the first composition.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures { action() } },
        contentAlignment = Alignment.Center
    ) {
        // Card offsets count from the board's centre, so the view model needs the board's size in
        // pixels. The size is written again on every composition of this box.
        with(LocalDensity.current) {
            viewModel.boardWidth = maxWidth.toPx()
            viewModel.boardHeight = maxHeight.toPx()
        }
        // Cards are placed in boardCards() order, but their zIndex decides which card overlaps
        // which. Where zIndex values tie, the later card draws on top.
        for (card in viewModel.boardCards()) {
            AnimatedCard(appViewModel, card) { if (card.isPlayable()) viewModel.toggleCardSelection(card) else action() }
        }
        // A null game view model counts as false, so the hint stays hidden.
        if (AppState.get().getGameViewModel()?.readyButtonVisible?.value == true) {
            Text(
                text = stringResource(R.string.TAP_TO_CLOSE),
                // Above the cards, which stay in seat 0's hand when the deal ends early, on a dark ground.
                modifier = Modifier.align(Alignment.BottomCenter).zIndex(Float.MAX_VALUE).padding(bottom = scaled(40).dp)
                    .background(Color.Black.copy(alpha = 0.6f)),
                color = Color.White
            )
        }
    }
}
