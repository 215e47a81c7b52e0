/*
 * Handles one table tap. It reads the deal and the game view model from AppState, then either
 * posts a SimpleTap for seat 0 or swaps the visible Ready button for the scoreboard.
 */
package finishdeal

import engine.ActionType
import engine.GameEvent
import game.AppState

/**
 * A tap on the table at the end of a deal. While the deal plays itself out it shows the score at
 * once; at the Ready step it opens the score view, whose dismissal readies seat 0 or shows the
 * result.
 */
class FinishDealAction {
    operator fun invoke() {
        val appState = AppState.get()
        val deal = appState.getDeal()
        // With no view model attached, the tap does nothing.
        val viewModel = appState.getGameViewModel() ?: return
        if (deal.getAction() == ActionType.SimpleTap) {
            deal.postEvent(GameEvent(ActionType.SimpleTap, 0))
        } else if (viewModel.readyButtonVisible.value) {
            viewModel.readyButtonVisible.value = false
            viewModel.scoreboardVisible.value = true
        }
    }
}
