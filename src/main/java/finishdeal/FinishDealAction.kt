package finishdeal

import engine.ActionType
import engine.GameEvent
import game.AppState

/**
 * A tap on the table. While a finished deal waits for one, it shows the score at once.
 */
class FinishDealAction {
    operator fun invoke() {
        val deal = AppState.get().getDeal()
        if (deal.getAction() == ActionType.SimpleTap) {
            deal.postEvent(GameEvent(ActionType.SimpleTap, 0))
        }
    }
}
