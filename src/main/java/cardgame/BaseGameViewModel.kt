/*
 * Holds the game screen's Compose flags and texts, which the screens read and change, and declares
 * the card moves a subclass must supply. reset and resetUi combine those abstract calls with flag
 * changes in a fixed order.
 */
package cardgame

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import model.Card

/**
 * The game screen's state beside the board: turn, prompts, overlays and reactions. The game's
 * view model moves the cards.
 */
abstract class BaseGameViewModel : ViewModel() {

  /** The game's message to the player. */
  abstract val message: MutableState<String?>
  /**
   * Reaction texts are kept in a state list, so adding or removing one redraws whatever reads the
   * list.
   */
  val reactions = mutableStateListOf<String>()
  val reactionsVisible = mutableStateOf(false)
  val reactionPanel = ReactionPanel()
  val currentTurn = mutableStateOf(0)
  val statusText = mutableStateOf<String?>(null)
  val dealInProgress = mutableStateOf(false)
  val dialogVisible = mutableStateOf(false)
  val readyButtonVisible = mutableStateOf(false)
  val autoReadyCount = mutableStateOf(0)
  val scoreboardVisible = mutableStateOf(false)
  val matchResultVisible = mutableStateOf(false)
  val showingRules = mutableStateOf(false)
  val rewindVisible = mutableStateOf(false)
  val sendButtonText = mutableStateOf("")
  val playEnabled = mutableStateOf(false)
  val passEnabled = mutableStateOf(false)

  /**
   * The property message already compiles to a JVM getter named getMessage, so this function gets
   * a different JVM name to avoid the clash. Kotlin callers still write getMessage().
   */
  @JvmName("messageState") fun getMessage() = message
  fun statusText() = statusText
  fun dealInProgress() = dealInProgress
  fun dialogVisible() = dialogVisible
  fun readyButtonVisible() = readyButtonVisible
  fun autoReadyCount() = autoReadyCount
  fun matchResultVisible() = matchResultVisible
  fun playEnabled() = playEnabled
  fun passEnabled() = passEnabled

  abstract fun showReaction(reaction: String)
  abstract fun refreshTurn()
  abstract fun getPlayableCards(lastCards: ArrayList<Card>): ArrayList<Card>
  abstract fun moveCardsToCenter(cards: ArrayList<Card>, i: Int)
  abstract fun clearHandSelection()
  abstract fun collectCardsTo(i: Int)
  abstract fun loadHand()
  abstract fun hideGameMessage()

  /** A played card goes to the middle of the table. */
  fun placeCards(cards: ArrayList<Card>, i: Int) = moveCardsToCenter(cards, i)

  /** A new deal: the cards are loaded face down and the last deal's prompts close. */
  fun reset() {
    // onNextDeal runs first to close the last deal's prompts. dealInProgress is set to true before
    // loadHand runs, so anything loadHand reads already sees a deal under way.
    onNextDeal()
    dealInProgress.value = true
    loadHand()
  }

  /**
   * Leaves dealInProgress, playEnabled and passEnabled unchanged.
   */
  fun onNextDeal() {
    readyButtonVisible.value = false
    scoreboardVisible.value = false
    statusText.value = null
  }

  /** The pass is over: its prompts close and no hand card stays playable. */
  fun resetUi() {
    // Leaves playEnabled unchanged. clearHandSelection is supplied by the subclass.
    statusText.value = null
    passEnabled.value = false
    clearHandSelection()
  }

  /**
   * Declared inner, so hide changes the reactionsVisible of the view model that created it.
   */
  inner class ReactionPanel {
    fun hide() {
      reactionsVisible.value = false
    }
  }
}
