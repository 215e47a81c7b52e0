/*
 * Connects the current deal, table and deck held by AppState.instance to the board's card zones.
 * It works out which hand cards are playable and moves cards between the seat zones, the centre
 * and the hand. It also lays out a fresh deck across the zones and turns a pass selection into the
 * player's pass cards. Reactions and game messages are cleared with viewModelScope delays. The
 * view model attaches itself to AppState when it is built, and every method reads the shared
 * singleton rather than its own copies.
 */
package hearts.ui

import account.AccountManager
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.viewModelScope
import board.BoardAnimations
import board.BoardAnimations.Zone
import cardgame.BaseGameViewModel
import model.Card
import model.CardSource
import com.summitgames.common.network.model.Player
import app.dimens.scaled
import game.AppState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ai.HeartsGame
import ai.GamePlayer
import ai.TrickRules as Hand
import music.MusicPlayer
import network.MessageType
import services.SoundManager

class GameViewModel : BaseGameViewModel() {

  val passPanelVisible = mutableStateOf(false)
  override val message = mutableStateOf<String?>(null)
  private val players = mutableStateOf(listOf<Player>())
  val isReacting = mutableStateOf(false)
  /**
   * True while autoReadyCount is above zero.
   */
  val isAfk = derivedStateOf { autoReadyCount.value > 0 }
  val isInteractive = mutableStateOf(false)

  // Other names the callers use for the same states
  val interactive get() = isInteractive
  val gameMessage get() = message
  /** The waiting text, else the game's message. */
  val pendingPrompt = derivedStateOf { statusText.value ?: message.value }

  /**
   * Play stays non-interactive until the deal's first play is no longer pending. The eight default
   * reaction keys come first, followed by each owned item whose key starts with "r".
   */
  init {
    AppState.instance.attach(this)
    isInteractive.value   = !(AppState.instance.deal as HeartsGame).isFirstPlayPending()
    reactions.addAll(listOf("r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7"))
    AccountManager.instance.currentPlayer.value?.let {
      it.items?.forEach { k -> if (k.startsWith("r")) reactions.add(k) }
    }
  }

  /**
   * isReacting blocks further reactions for three seconds. A reaction is passed to the deal with 0
   * as its second argument and also sent over the network.
   */
  override fun showReaction(reaction: String) {
    if (isReacting.value) return
    reactionPanel.hide()
    reactionsVisible.value = false
    isReacting.value = true
    AppState.instance.deal.sendReaction(reaction, 0)
    AppState.instance.send(MessageType.Reaction, hashMapOf("reaction" to reaction))
    viewModelScope.launch {
      delay(3000)
      isReacting.value = false
    }
  }

  override fun refreshTurn() {
    currentTurn.value = AppState.instance.deal.turn
  }

  /**
   * A card in the Hand zone is a candidate whatever its isPlayed value, because && binds before
   * ||, so the isPlayed test applies only to CurrentPlayer cards. The first player's hand rules
   * judge every candidate. The hand is rearranged only when at least one card is playable, and a
   * missing table gives an empty list.
   */
  override fun getPlayableCards(lastCards: ArrayList<Card>): ArrayList<Card> {
    val list = ArrayList<Card>()

    val cardsInHand = AppState.instance.table?.boardCards
        ?.filter { it.zone === Zone.Hand || it.zone === Zone.CurrentPlayer && !it.isPlayed }
        ?: emptyList()

    val player = AppState.instance.deal.players.first()
    for (i in cardsInHand.indices) {
      val card = cardsInHand[i]
      val hand = (player as GamePlayer).hand as Hand
      val heartsBroken = (AppState.instance.deal as HeartsGame).isHeartsBroken()
      if (
        hand.canPlayCard(
          card.card, lastCards,
          (AppState.instance.deal as HeartsGame).isFirstPlayPending(),
          heartsBroken
        )
      ) {
        list.add(card.card)
        card.setPlayable(true)
      }
    }
    if (list.size > 0) {
      AppState.instance.table?.arrangeHand(false)
    }
    return list
  }

  /**
   * Clears the selected and playable flags on every Hand card, then moves the given cards with
   * animation. Seat i chooses the zone, from 0 for Hand to 3 for Player3, and any other i moves
   * nothing.
   */
  fun setPlayedCards(cards: ArrayList<Card>, i: Int) {
    val table = AppState.instance.table ?: return
    val handCards = table.boardCards.filter { it.zone === Zone.Hand }
    for (index in handCards.indices) {
      handCards[index].setSelected(false)
      handCards[index].setPlayable(false)
    }
    val movedCards = cards.map { table.findCard(it) }
    when (i) {
      0 -> table.moveCards(movedCards, Zone.Hand, true)

      1 -> table.moveCards(movedCards, Zone.Player1, true)

      2 -> table.moveCards(movedCards, Zone.Player2, true)

      3 -> table.moveCards(movedCards, Zone.Player3, true)
    }
  }

  /**
   * Sorting by the current x offset keeps the cards' left-to-right order as they land in the
   * centre.
   */
  override fun moveCardsToCenter(cards: ArrayList<Card>, i: Int) {
    val table = AppState.instance.table ?: return
    table.moveCards(cards.map { table.findCard(it) }
        .sortedWith(CardOrderComparator()), Zone.Center)
  }

  companion object {
    val SEAT_SIZE = Size(scaled(130), scaled(150))
    val SEAT_MARGIN = scaled(30)
  }

  /**
   * Turns off the playable flag on every hand card and lays the hand out again without animation.
   */
  override fun clearHandSelection() {
    val table = AppState.instance.table ?: return
    table.boardCards.filter { it.zone === Zone.Hand }.forEach { it.setPlayable(false) }
    table.arrangeHand(false)
  }

  /**
   * The target zone is taken by enum position at ordinal i + 2, so i = 1 selects the fourth
   * constant. An i past the end throws.
   */
  override fun collectCardsTo(i: Int) {
    val zone = Zone.values()[i + 2]
    val list = AppState.instance.table?.boardCards?.filter { it.zone === Zone.Center } ?: emptyList()
    AppState.instance.deal.players.forEach { if (it.isActive) it.isActive = false }
    if (!AppState.instance.deal.isSilent) SoundManager.instance.playCollectSound()
    AppState.instance.table?.moveCards(list, zone)
  }

  /**
   * A maximum selection of 0 stops further picks. The selected cards are then recorded as the
   * first player's pass cards before its swap is cancelled.
   */
  fun submitPass() {
    AppState.instance.table?.setMaxSelection(0)
    passPanelVisible.value = false
    val list = ArrayList<Card>()

    AppState.instance.table?.selectedCards?.forEach {
      it.setPlayable(false)
      list.add(it.card)
    }

    (AppState.instance.deal.players.first() as GamePlayer).hand.setPassCards(list)
    (AppState.instance.deal.players.first() as GamePlayer).cancelSwap()
  }

  /**
   * Each card, taken in deck order, goes to its holder's seat zone: seats 1–3 map to
   * Player1–Player3 and any other seat maps to CurrentPlayer. A card no player holds stays in
   * Waiting. Every card starts face down, and its index is its position in the deck.
   */
  override fun loadHand() {
    val list = arrayListOf<BoardAnimations>()
    var i = 0
    AppState.instance.deck.orderedCards().forEach { card ->
      var zone = Zone.Waiting
      for (player in AppState.instance.deal.players) {
        if ((player as GamePlayer).hand.cards.contains(card)) {
          zone = when (player.seat) {
            1 -> Zone.Player1
            2 -> Zone.Player2
            3 -> Zone.Player3
            else -> Zone.CurrentPlayer
          }
          break
        }
      }
      val motion = BoardAnimations.Motion()
      list.add(
        BoardAnimations(index = i, motion = motion, zone = zone, faceUp = false, card = card))
      i++
    }
    AppState.instance.table?.setCards(list)
  }

  /**
   * Clears the message after two seconds only if it has not changed. For example, if "A" is shown
   * and "B" replaces it within two seconds, "B" stays.
   */
  override fun hideGameMessage() {
    gameMessage.let {
      val shownMessage = it.value
      viewModelScope.launch {
        delay(2000)
        if (shownMessage == gameMessage.value) {
          gameMessage.value = null
        }
      }
    }
  }

  /**
   * Same seat-to-zone mapping as setPlayedCards, but hand flags are left alone and the animation
   * flag isAnimation is passed through.
   */
  fun placeCards(cards: ArrayList<Card>, i: Int, isAnimation: Boolean) {
    val table = AppState.instance.table ?: return
    val movedCards = cards.map { table.findCard(it) }
    when (i) {
      0 -> table.moveCards(movedCards, Zone.Hand, isAnimation)
      1 -> table.moveCards(movedCards, Zone.Player1, isAnimation)
      2 -> table.moveCards(movedCards, Zone.Player2, isAnimation)
      3 -> table.moveCards(movedCards, Zone.Player3, isAnimation)
    }
  }

  /** Seat 0's pass leaves its hand for seat i. */
  fun showPassedCards(cards: ArrayList<Card>, i: Int) = setPlayedCards(cards, i)

  /** Passed cards reach seat i. */
  fun showIncomingCards(cards: ArrayList<Card>, i: Int, isAnimation: Boolean) = placeCards(cards, i, isAnimation)

  /**
   * Stops the music and hides every overlay panel. Card positions are left unchanged.
   */
  fun resetTable() {
    MusicPlayer.instance.stop()
    showingRules.value = false
    passPanelVisible.value = false
    scoreboardVisible.value = false
    matchResultVisible.value = false
    reactionsVisible.value = false
  }

  /**
   * Orders cards by x offset, from left to right.
   */
  class CardOrderComparator : Comparator<BoardAnimations> {
    override fun compare(a1: BoardAnimations, a2: BoardAnimations): Int {
      return compareValues(
        a1.motion.offset.value.x,
        a2.motion.offset.value.x
      )
    }
  }
}

private val GamePlayer.seat get() = getSeatIndex()

/**
 * Every card of the source, taken from index 0.
 */
private fun CardSource.orderedCards() = allCards(0)
