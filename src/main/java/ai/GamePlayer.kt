/*
 * Connects one seat of a Hearts deal to the UI and to the deal's event flow. It holds the seat's
 * hand, scores and AI strategy, mirrors scores, progress and reactions into GamePlayerViewModel,
 * and posts Swap and PlayDone GameEvents to the deal held by AppState. Passing takes one of two
 * paths. AI seats and instant deals hand cards over at once through sendCards, receiveCards and
 * recordPass. Seat 0, treated throughout as the local player, parks outgoing and incoming cards in
 * pendingSendCards and pendingReceiveCards in animated deals and releases them later through
 * flushSend and applyReceivedCards. Delayed steps run as coroutines on the game view model's
 * scope, hold the player through a WeakReference and recheck the deal phase or turn counter before
 * acting.
 */
package ai

import androidx.lifecycle.viewModelScope
import com.summitgames.hearts.R
import hearts.ui.GamePlayerViewModel
import hearts.ui.GameViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.random.Random
import qa.Settings
import util.secondsToMillis
import model.Card
import model.HandModel
import game.Player
import game.PlayerType
import engine.ActionType
import game.AppState
import wa.DealPhase
import engine.GameEvent
import game.GameMode
import app.App

/**
 * The init block copies the constructor arguments into the private fields declared above it, so
 * the defaults written on those fields are overwritten.
 */
class GamePlayer(index: Int, nbPlayers: Int, name: String, nameColor: String, avatar: String, country: String, rank: Int,
                 type: PlayerType, viewModel: GamePlayerViewModel) : Player
{
    private var playerCount = 0
    // Non-null while seat 0 has a pass selection open, holding the receiver. swapCards and
    // cancelSwap act only while it is set, and it also decides whether received cards are held
    // back or shown at once.
    private var swapTarget: GamePlayer? = null
    private var type: PlayerType = PlayerType.Human
    // Several methods cast getHand() to TrickRules, so any hand given to setHand must be a
    // TrickRules or those casts throw.
    private var hand: HandModel = TrickRules()
    private var displayName = ""
    private var seatIndex = 0
    private var active = false
    private var gameScore = 0
    // Called for every play at the table, this seat's own included. Another seat's play clears
    // this seat's shown flag and is passed to the strategy with its first card and the current
    // trick. That path casts the player to GamePlayer and the deal to HeartsGame.
    override fun onCardsPlayed(player: Player, cards: ArrayList<Card>)
    {
        if (player != this)
        {
            viewModel.shown.value = false
            strategy?.onCardPlayed(player as GamePlayer, cards.first(), (AppState.instance.getDeal() as HeartsGame).getCurrentTrick())
        }
        else
        {
            viewModel.shown.value = true
            if (getHand().getCards().size == 0)
            {
                if ((AppState.instance.getDeal() as HeartsGame).getPassCount() > 1)
                {
                    AppState.instance.getMode().isOnline()
                }
            }
        }
    }

    private var nameColor = ""
    // Each startTurn increments this counter. A delayed auto-play compares it with the value it
    // captured when scheduled, so a timer left over from an earlier turn does nothing.
    private var turnCounter = 0
    override fun getType(): PlayerType
    {
        return type
    }

    override fun setPlayerType(newType: PlayerType)
    {
        setType(newType)
    }

    private var country = ""
    override fun getSeatIndex(): Int
    {
        return seatIndex
    }

    private var strategy: HeartsPlayerAi? = null
    private var rank = 0
    private var avatar = ""
    private var viewModel: GamePlayerViewModel
    private var roundScore = 0
    override fun getRoundScore(): Int
    {
        return roundScore
    }

    override fun setGameScore(value: Int)
    {
        gameScore = value
    }

    // Stores the value as a fraction of the view model's maximum, for example 15.0 against a
    // maximum of 30.0 gives 0.5.
    override fun setProgressValue(value: Double)
    {
        viewModel.progress.value = value / viewModel.getMaxProgress()
    }

    override fun getName(): String
    {
        return displayName
    }

    override fun reset()
    {}

    // Read only when seat 0 starts a turn on an empty trick, and cleared at the end of every
    // seat-0 turn start, so the YOUR_TURN prompt shows at most once per setting.
    private var hintPending = false
    override fun getHand(): HandModel
    {
        return hand
    }

    override fun isActive(): Boolean
    {
        return active
    }

    override fun getNameColor(): String
    {
        return nameColor
    }

    override fun sendReaction(reaction: String)
    {
        viewModel.showReaction(reaction)
    }

    override fun setActive(value: Boolean)
    {
        active = value
    }

    override fun getGameScore(): Int
    {
        return gameScore
    }

    // Points go to both the game and the round total.
    fun addScore(points: Int)
    {
        setGameScore(getGameScore() + points)
        setRoundScore(getRoundScore() + points)
        viewModel.gameScore.value = getGameScore()
        viewModel.roundScore.value = getRoundScore()
    }

    // The view model is updated only when the game score actually changes. The round score is not
    // cleared, only sent again.
    fun clearGameScore()
    {
        if (getGameScore() != 0)
        {
            setGameScore(0)
            viewModel.gameScore.value = getGameScore()
            viewModel.roundScore.value = getRoundScore()
        }
    }

    // Cards seat 0 has passed but not yet removed from its hand, with sendTarget as their
    // receiver. sendCards sets them in animated deals, and flushSend consumes them once.
    private var pendingSendCards: ArrayList<Card>? = null
    // Cards passed to seat 0 that are waiting to join its hand, with receiveFrom as their sender.
    // A non-null value means the incoming step has not finished; cancelReceive clears it.
    private var pendingReceiveCards: ArrayList<Card>? = null
    private var sendTarget: GamePlayer? = null
    private var receiveFrom: GamePlayer? = null
    // Only acts while a selection is open and a strategy exists. It sends the chosen cards and
    // then resets the selection, the pass mode and the pass panel.
    fun swapCards()
    {
        if (swapTarget != null)
        {
            val ai = strategy ?: return
            // The value giveCard stored with setSelected, its card count, becomes the first
            // argument the strategy receives here.
            val cards = ai.passCards((getHand() as TrickRules).getSelectedIndex(), swapTarget!!)
            val event = GameEvent(ActionType.Swap, getSeatIndex(), cards = cards)
            AppState.instance.getDeal().postEvent(event)
            (getHand() as TrickRules).setSelected(0)
            getHand().setPlayedCards(ArrayList())
            swapTarget = null
            AppState.instance.getTable()?.resetPassMode(0)
            setPassPanelVisible(false)
        }
    }

    // Unlike swapCards, this posts the cards already in the played set instead of asking the
    // strategy. The pass mode and the pass panel are left as they are.
    fun cancelSwap()
    {
        if (swapTarget != null)
        {
            val cards = getHand().getPlayedCards()
            getHand().setPlayedCards(ArrayList())
            (getHand() as TrickRules).setSelected(0)
            val event = GameEvent(ActionType.Swap, getSeatIndex(), cards = cards)
            AppState.instance.getDeal().postEvent(event)
            swapTarget = null
        }
    }

    fun flushSend()
    {
        // Taking the cards and nulling the field first makes any repeated call, direct or from the
        // 4 s timer, return at once.
        val cards = pendingSendCards ?: return
        pendingSendCards = null
        getHand().removeCards(cards)
        AppState.instance.getGameViewModel()?.message?.value = null
        sendTarget?.receiveCards(cards, this)
        (AppState.instance.getDeal() as HeartsGame).recordPass(this, cards)
        // Incoming cards are applied only after the outgoing ones have left the hand. In animated
        // deals a 0.9 s pause separates the two.
        if (pendingReceiveCards != null)
        {
            if (!AppState.instance.getDeal().isInstant())
            {
                AppState.instance.getGameViewModel()?.viewModelScope?.launch {
                    delay(secondsToMillis(0.9))
                    applyReceivedCards()
                }
            }
            else
            {
                applyReceivedCards()
            }
        }
    }

    // The cards leave the hand, the selection is cleared, the cards are placed on the table and
    // the play is recorded. PlayDone is posted at once in instant deals, ahead of recordPlay;
    // otherwise it is posted after 0.15 s, and only if the player is still referenced.
    fun playCards(cardsPlayed: ArrayList<Card>)
    {
        val instant = AppState.instance.getDeal().isInstant()
        (AppState.instance.getDeal() as HeartsGame).let {
            viewModel.startProgress(false, getSeatIndex())
            getHand().removeCards(cardsPlayed)
            getHand().setPlayedCards(ArrayList())
            AppState.instance.getGameViewModel()?.placeCards(cardsPlayed, getSeatIndex())
            if (instant)
            {
                AppState.instance.getDeal().postEvent(GameEvent(ActionType.PlayDone, getSeatIndex()))
            }
            else
            {
                val weakPlayer = WeakReference(this)
                AppState.instance.getGameViewModel()?.viewModelScope?.launch {
                    delay(secondsToMillis(0.15))
                    if (weakPlayer.get() != null)
                    {
                        AppState.instance.getDeal().postEvent(GameEvent(ActionType.PlayDone, getSeatIndex()))
                    }
                }
            }
            it.recordPlay(this, cardsPlayed)
        }
    }

    fun receiveCards(cards: ArrayList<Card>, from: GamePlayer)
    {
        if (getSeatIndex() == 0)
        {
            // The local player's cards are held back until its own pass has been shown
            pendingReceiveCards = cards
            receiveFrom = from
            // With no local selection open and no own pass still to be handed over, the cards can be
            // shown now.
            if (swapTarget == null && pendingSendCards == null)
            {
                applyReceivedCards()
            }
        }
        else
        {
            // Other seats take the cards straight into the hand, re-sorted. The incoming animation
            // flag is true only when seat 0 is one end of the pass.
            getHand().getCards().addAll(cards)
            (getHand() as TrickRules).sortCards()
            (AppState.instance.getGameViewModel() as? GameViewModel)?.showIncomingCards(cards, getSeatIndex(), getSeatIndex() == 0 || from.getSeatIndex() == 0)
            strategy?.onCardsReceived(cards, from)
        }
    }

    // Seat 0 in an animated deal shows the passed cards and defers the change to its hand. With no
    // selection open it waits 4 s in phase SendCards before flushing; with a selection open it
    // flushes at once. Every other case passes immediately.
    fun sendCards(cards: ArrayList<Card>, to: GamePlayer)
    {
        (AppState.instance.getDeal() as HeartsGame).let {
            if (getSeatIndex() == 0 && !it.isInstant())
            {
                (AppState.instance.getGameViewModel() as? GameViewModel)?.showPassedCards(cards, to.getSeatIndex())
                pendingSendCards = cards
                sendTarget = to
                if (swapTarget == null)
                {
                    // The phase is what the timer checks, so anything that moves the deal out of
                    // SendCards during the wait cancels the delayed flush.
                    AppState.instance.getDeal().setPhase(DealPhase.SendCards)
                    val weakPlayer = WeakReference(this)
                    AppState.instance.getGameViewModel()?.viewModelScope?.launch {
                        delay(secondsToMillis(4.0))
                        (weakPlayer.get() ?: return@launch).let { p ->
                            if (AppState.instance.getDeal().getPhase() == DealPhase.SendCards)
                            {
                                AppState.instance.getDeal().setPhase(DealPhase.None)
                                p.flushSend()
                            }
                        }
                    }
                }
                else
                {
                    flushSend()
                }
            }
            else
            {
                // On the immediate path the strategy learns of the pass before the cards leave the
                // hand, then the receiver takes them and the pass is recorded.
                strategy?.onCardsPassed(cards, to)
                getHand().removeCards(cards)
                to.receiveCards(cards, this)
                (AppState.instance.getDeal() as HeartsGame).recordPass(this, cards)
                // For seat 0 this also closes the selection and releases any cards already waiting
                // for it.
                if (getSeatIndex() == 0)
                {
                    swapTarget = null
                    if (pendingReceiveCards != null)
                    {
                        applyReceivedCards()
                    }
                }
            }
        }
    }

    fun setSwapTarget(target: GamePlayer?)
    {
        swapTarget = target
    }

    fun setHand(newHand: HandModel)
    {
        hand = newHand
    }

    init
    {
        displayName = ""
        // The seat index is set before the AI level is chosen below, because that choice reads
        // getSeatIndex.
        setSeatIndex(index)
        playerCount = nbPlayers
        // Here type, nameColor, avatar, country and rank refer to the constructor parameters,
        // which shadow the fields of the same names.
        setType(type)
        setDisplayName(name)
        setNameColor(nameColor)
        this.avatar = avatar
        this.country = country
        this.rank = rank
        this.viewModel = viewModel
        // The init block creates a strategy for every seat, human or AI.
        strategy = HeartsPlayerAi(this)
        // The local seat and all non-local seats outside Friendly mode with rank 0 or more get an
        // AI level of 100. In Friendly mode a non-local seat uses its rank. A negative rank
        // outside Friendly mode leaves the strategy's own value.
        if (getSeatIndex() != 0)
        {
            if (AppState.instance.getMode() === GameMode.Friendly)
            {
                strategy?.setAiLevel(rank)
            }
            else if (rank >= 0)
            {
                strategy?.setAiLevel(100)
            }
        }
        else
        {
            strategy?.setAiLevel(100)
        }
    }

    // Clears the message and the pending cards and tells the deal that the exchange animation is
    // done. With nothing pending it does nothing, so the 2 s timer and a direct call cannot both
    // report.
    fun cancelReceive()
    {
        if (pendingReceiveCards != null)
        {
            AppState.instance.getGameViewModel()?.message?.value = null
            pendingReceiveCards = null
            (AppState.instance.getDeal() as HeartsGame).onExchangeAnimDone()
        }
    }

    fun setDisplayName(value: String)
    {
        displayName = value
    }

    fun setNameColor(value: String)
    {
        nameColor = value
    }

    // Links the new hand back to this player and resets the shown flag for the new deal; the game
    // score shown is kept.
    fun assignNewHand(newHand: TrickRules)
    {
        setHand(newHand)
        getHand().setOwner(this)
        viewModel.shown.value = false
        viewModel.gameScore.value = getGameScore()
        AppState.instance.getMode().isOnline()
    }

    fun setSeatIndex(value: Int)
    {
        seatIndex = value
    }

    // Starts the progress display and increments the turn counter, then branches. Seat 0 may get a
    // prompt or an auto-play; an AI seat with turnStart true asks its strategy to choose after a
    // delay.
    fun startTurn(delaySeconds: Double, turnStart: Boolean)
    {
        viewModel.startProgress(true, getSeatIndex())
        turnCounter++
        if (getSeatIndex() == 0)
        {
            val appState = AppState.instance
            // Playable cards are worked out against the current trick. An empty trick means this
            // seat leads.
            val cards = (appState.getDeal() as HeartsGame).getCurrentTrick()
            val playable = appState.getGameViewModel()?.getPlayableCards(cards)
            if (cards.size == 0 && hintPending)
            {
                appState.getGameViewModel()?.message?.value = App.instance.context.getString(R.string.YOUR_TURN)
            }
            // Only one legal card: play it automatically after a short pause
            if (playable?.size == 1 && Settings.instance.isAutoPlayEnabled())
            {
                // A slow deal waits 1.0 s (1000 ms), any other deal 0.25 s (250 ms).
                val pauseSeconds = if (appState.getDeal().isSlow()) 1.0 else 0.25
                val currentTurn = turnCounter
                val weakPlayer = WeakReference(this)
                appState.getGameViewModel()?.viewModelScope?.launch {
                    delay((pauseSeconds * 1000).toLong())
                    weakPlayer.get()?.let { p ->
                        val dealState = AppState.instance.getDeal().getStateMachine().getCurrentState()
                        // The auto-play fires only if no newer turn has started and the deal's
                        // current state would still accept a Play event from seat 0.
                        if (p.getTurnCounter() == currentTurn && dealState != null && dealState.accepts(GameEvent(ActionType.Play, 0, cards = ArrayList())))
                        {
                            p.startAiTurn(cards)
                        }
                    }
                }
            }
            hintPending = false
        }
        else if (strategy != null && getType() == PlayerType.AI && turnStart)
        {
            val weakPlayer = WeakReference(this)
            if (AppState.instance.getMode().isOnline())
            {
                // Online, the AI waits a random 1.40 to 2.49 s, because 250 is excluded by until.
                // One time in ten it waits 1.5 s more, for example 1.80 + 1.5 = 3.30 s.
                val baseDelay = (140 until 250).random(Random) / 100.0
                val extraDelay = if ((0..9).random(Random) == 0) 1.5 else 0.0
                AppState.instance.getGameViewModel()?.viewModelScope?.launch {
                    delay(((baseDelay + extraDelay) * 1000).toLong())
                    (weakPlayer.get() ?: return@launch).let { p ->
                        if (p.getType() == PlayerType.AI)
                        {
                            p.getStrategy()?.chooseStrategy()
                        }
                    }
                }
            }
            else
            {
                AppState.instance.getGameViewModel()?.viewModelScope?.launch {
                    // Offline, the AI waits a fixed 0.4 s before choosing.
                    delay(secondsToMillis(0.4))
                    weakPlayer.get()?.getStrategy()?.chooseStrategy()
                }
            }
        }
    }

    fun getStrategy(): HeartsPlayerAi?
    {
        return strategy
    }

    fun setType(value: PlayerType)
    {
        type = value
    }

    fun setRoundScore(value: Int)
    {
        roundScore = value
    }

    // Clears the round score for the next deal.
    fun resetRound()
    {
        setRoundScore(0)
        viewModel.roundScore.value = getRoundScore()
    }

    fun applyReceivedCards()
    {
        // Returns early unless both the pending cards and their sender are set.
        val received = pendingReceiveCards ?: return
        val state = AppState.instance
        val deal = state.getDeal()
        val from = receiveFrom ?: return
        // Senders at seats 1, 2 and 3 get the West, North and East texts. Any other seat gives an
        // empty message.
        val msg = when (from.getSeatIndex())
        {
            1 -> App.instance.context.getString(R.string.RECEIVE_CARD_WEST)
            2 -> App.instance.context.getString(R.string.RECEIVE_CARD_NORTH)
            3 -> App.instance.context.getString(R.string.RECEIVE_CARD_EAST)
            else -> ""
        }
        getHand().getCards().addAll(received)
        (getHand() as TrickRules).sortCards()
        (state.getGameViewModel() as? GameViewModel)?.showIncomingCards(received, getSeatIndex(), !deal.isInstant())
        if (!deal.isInstant())
        {
            state.getGameViewModel()?.message?.value = msg
            // The ReceivedCards phase marks this step. The 2 s timer finishes through
            // cancelReceive only if nothing else has changed the phase in the meantime.
            state.getDeal().setPhase(DealPhase.ReceivedCards)
            val weakPlayer = WeakReference(this)
            state.getGameViewModel()?.viewModelScope?.launch {
                delay(secondsToMillis(2.0))
                (weakPlayer.get() ?: return@launch).let { p ->
                    if (AppState.instance.getDeal().getPhase() == DealPhase.ReceivedCards)
                    {
                        AppState.instance.getDeal().setPhase(DealPhase.None)
                        p.cancelReceive()
                    }
                }
            }
        }
        else
        {
            // Instant deals end the incoming step at once, with no message or phase change.
            cancelReceive()
        }
    }

    fun setPassPanelVisible(value: Boolean)
    {
        (AppState.instance.getGameViewModel() as? GameViewModel)?.passPanelVisible?.value = value
    }

    fun updateTurnIndicator()
    {
        // Without a table, no seat is highlighted.
        val table = AppState.instance.getTable() ?: return
        table.highlightSeat(getSeatIndex())
    }

    // Lets the strategy choose the play, then turns table input back on.
    fun startAiTurn(cards: ArrayList<Card>)
    {
        strategy?.chooseStrategy()
        AppState.instance.getTable()?.setInteractive(true)
    }

    fun getTurnCounter() = turnCounter

    fun getAvatar() = avatar

    fun getCountry() = country

    fun getPlayerCount() = playerCount

    fun getRank() = rank

    fun getViewModel() = viewModel

    // An AI seat picks and posts its nbCards cards at once. A human seat gets a prompt naming the
    // direction, a send button label, an open selection of nbCards toward the receiver and the
    // table in pass mode 3. The post for a human seat happens later, in swapCards or cancelSwap.
    fun giveCard(nbCards: Int, to: GamePlayer)
    {
        if (getType() == PlayerType.AI)
        {
            val cards = strategy!!.passCards(nbCards, to)
            val event = GameEvent(ActionType.Swap, getSeatIndex(), cards = cards)
            AppState.instance.getDeal().postEvent(event)
        }
        else
        {
            val appState = AppState.instance
            val vm = appState.getGameViewModel()
            // Each branch sets the button text and yields the prompt. Any other seat leaves the
            // button unchanged and gives an empty prompt.
            val msg = when (to.getSeatIndex())
            {
                1 -> { vm?.sendButtonText?.value = App.instance.context.getString(R.string.SEND_WEST); App.instance.context.getString(R.string.GIVE_CARD_WEST) }
                2 -> { vm?.sendButtonText?.value = App.instance.context.getString(R.string.SEND_NORTH); App.instance.context.getString(R.string.GIVE_CARD_NORTH) }
                3 -> { vm?.sendButtonText?.value = App.instance.context.getString(R.string.SEND_EAST); App.instance.context.getString(R.string.GIVE_CARD_EAST) }
                else -> ""
            }
            vm?.message?.value = msg
            swapTarget = to
            (getHand() as TrickRules).setSelected(nbCards)
            appState.getTable()?.setPassMode(3)
        }
    }

    // True when any card in the hand is the two of clubs, and false for an empty hand.
    fun hasTwoOfClubs(): Boolean
    {
        return getHand().getCards().any { it.suit == Card.Suit.Club && it.rank == Card.Rank.Two }
    }
}
