/*
 * Runs one Hearts match on top of Deal, for both online and offline play. A game is built by
 * startGame from the server's player list, or by restoreGame from a save or a fresh deal.
 * beginDeal then advances the dealer, deals and hands out cards, and startPlay moves the state
 * machine into the pass or straight into trick play. Trick history, pass direction and the
 * hearts-broken and first-play flags live here and are reset per deal. Online, only Play, Ready
 * and Swap events reach the base class, performSendEvent turns events into server messages, and
 * the host reports ranks through endRound.
 */
package ai

import services.Analytics
import services.LogLevel
import app.App
import com.summitgames.common.network.model.Player
import com.summitgames.hearts.R
import model.Card
import game.PlayerType
import game.SaveableGame
import data.NameProvider
import events.FinishDeal
import engine.ActionType
import game.AppState
import game.Deal
import game.GameConstants
import engine.GameEvent
import game.GameMode
import game.PlayerState
import kotlin.math.max
import network.MessageType
import network.PlayerRepository
import hearts.ui.GamePlayerViewModel
import ai.TrickRules as Hand
import app.game.finishdeal.GameStatePlay
import app.game.finishdeal.SwapState
import qa.Settings

class HeartsGame : Deal() {
    /**
     * Finished tricks of the current deal, each stored by addTrick as four cards in rotated order;
     * restoreGame rebuilds it from the save's card indices.
     */
    private var tricks: ArrayList<ArrayList<Card>> = ArrayList<ArrayList<Card>>()
    private var currentTrick: ArrayList<Card> = ArrayList<Card>()
    /**
     * Fixed at 3 in this class; isPassingEnabled and getPassCount read it.
     */
    private var cardsToPass: Int = 3
    private var passDirection = PassDirection.Clockwise
    /**
     * True until the deal's first card is played; dealNewRound sets it back, and a restore sets it
     * only when no trick is saved.
     */
    private var firstPlayPending = true
    private var exchangeEnabled = true
    private var trickLeader: Int = 0
    private var heartsBroken: Boolean = false
    /**
     * Lists of ints copied from the save's points history; restoreGame appends to it without
     * clearing it first.
     */
    private var exchangeIndices: ArrayList<ArrayList<Int>> = ArrayList<ArrayList<Int>>()
    private var restoring = false

    /**
     * Returns the live list, so a caller that changes it changes this game's trick.
     */
    override fun getCurrentTrick(): ArrayList<Card> {
        return currentTrick
    }

    fun getTricks(): ArrayList<ArrayList<Card>> {
        return this.tricks
    }

    fun notifyCardsPlayed(player: GamePlayer, cards: ArrayList<Card>) {
        for (p in players) {
            p.onCardsPlayed(player, cards)
        }
    }

    /**
     * Returns false as soon as any other player holds a higher-valued card in a suit this player
     * holds, so true means each of the player's cards tops its suit among all hands; an empty hand
     * gives true. For example, a heart of value 5 against another hand's heart of value 9 gives
     * false.
     */
    fun isLowestInSuits(player: GamePlayer): Boolean {
        for (p in players) {
            if (p != player) {
                for (value in player.hand.cards) {
                    for (value2 in p.hand.cards) {
                        if (value.suit == value2.suit && value2.value > value.value) {
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    fun getPassDirection(): PassDirection {
        return passDirection
    }

    /**
     * Advances the dealer one seat, wrapping with the player count (dealer 3 of 4 becomes 0),
     * deals new hands from the shared deck and makes the holder of the two of clubs the current
     * player; startTrick later sets the leader to that current player.
     */
    fun startFirstTrick() {
        val g = AppState.getInstance()
        setDealerIndex((dealerIndex() + 1) % playerCount())
        this.currentTrick.clear()
        this.trickLeader = firstLeaderIndex()
        hands = g.getDeck().deal(playerCount(), dealerIndex(), 0)
        // the holder of the two of clubs opens the first trick
        for (p in hands.indices) {
            for (value in hands.get(p).cards) {
                if (value.suit == Card.Suit.Club && value.rank == Card.Rank.Two) {
                    setCurrentPlayerIndex(p)
                    // The break only ends the scan of this hand; the outer loop still checks the
                    // remaining hands.
                    break
                }
            }
        }
    }

    /**
     * Lower round scores are better, so playersAhead counts players doing better and equal counts
     * ties. Each tie lowers the rank by one. For example, nobody lower with one tie gives 3 - 1 =
     * 2, and three or more lower gives -3.
     */
    override fun getRank(playerIndex: Int): Int {
        var playersAhead = 0

        val s = players.get(playerIndex)
        var equal = 0
        for (i in players.indices) {
            if (i != playerIndex) {
                if (players.get(i).roundScore < s.roundScore) {
                    playersAhead++
                } else if (players.get(i).roundScore == s.roundScore) {
                    equal++
                }
            }
        }

        // For example, one player lower and one tied gives 1 - 1 = 0; endRound adds 25 times this
        // rank to the tournament score.
        when (playersAhead) {
            0 -> return 3 - equal
            1 -> return 1 - equal
            2 -> return -1 - equal
            else -> return -3
        }
    }

    override fun isHeartsBroken(): Boolean {
        return heartsBroken
    }

    fun getTrickLeader(): Int {
        return trickLeader
    }

    /**
     * Counts 13 for the queen of spades and 1 for each heart, so a queen of spades with two hearts
     * gives 15.
     */
    fun penaltyPoints(cards: ArrayList<Card>): Int {
        var points = 0
        for (c in cards) {
            if (c.suit == Card.Suit.Spade && c.rank == Card.Rank.Queen) {
                points += 13
            } else if (c.suit == Card.Suit.Heart) {
                points++
            }
        }

        return points
    }

    fun setHeartsBroken(broken: Boolean) {
        this.heartsBroken = broken
    }

    fun setTrickLeader(value: Int) {
        this.trickLeader = value
    }

    fun setPassDirection(dir: PassDirection) {
        this.passDirection = dir
    }

    fun setExchangeEnabled(enabled: Boolean) {
        this.exchangeEnabled = enabled
    }

    fun setFirstPlayPending(value: Boolean) {
        this.firstPlayPending = value
    }

    fun getFirstPlayPending(): Boolean {
        return this.firstPlayPending
    }

    fun getExchangeIndices(): ArrayList<ArrayList<Int>> {
        return this.exchangeIndices
    }

    /**
     * Counts players whose round score is strictly lower than this seat's. For scores 5, 3, 2, 8
     * and index 0, two are lower, so the result is true.
     */
    override fun hasTwoLowerPlayers(index: Int): Boolean {
        val p = players.get(index)
        var count = 0
        for (player in players) {
            if (player.roundScore < p.roundScore && player.seatIndex != index) {
                count++
            }
        }

        return count >= 2
    }

    fun getCardsToPass(): Int {
        return this.cardsToPass
    }

    override fun isExchangeEnabled(): Boolean {
        return this.exchangeEnabled
    }

    /**
     * Only the host reports. Ranks come from getRank per local seat, and each tournament score is
     * 200 minus the round score plus 25 per rank point: round score 10 with rank 3 gives 200 - 10
     * + 75 = 265.
     */
    fun endRound() {
        if (!this.isHost()) {
            return
        }

        val scores = ArrayList<Int>()
        val tournamentScores = ArrayList<Int>()

        var i = 0
        val playerCount = players.size
        while (i < playerCount) run {
            val rank = getRank(i)
            scores.add(rank)

            val tournamentScore = 200 - this.players.get(i).roundScore + (rank * 25)
            tournamentScores.add(tournamentScore)

            i++
        }

        val s = ArrayList<Map<String, Any?>>()
        var index = 0
        // Outside friendly games each server player gets an entry, found by mapping its server
        // position to the local seat; in friendly games the End message still goes out, with an
        // empty list.
        if (AppState.getInstance().getGameMode() != GameMode.Friendly) {
            for (player in this.getServerPlayers()) {
                val score = scores.get(this.serverToLocal(index))
                val tournamentScore = tournamentScores.get(this.serverToLocal(index))

                val m: MutableMap<String, Any?> = hashMapOf("player_id" to player.id, "tournament_score" to tournamentScore)
                m["score"] = score
                s.add(m)

                // The local user's stored score moves by its rank and never drops below zero: 2
                // with rank -3 gives max(0, -1) = 0.
                if (player.id == this.myself.id) {
                    var rscore = player.score
                    rscore = max(0, rscore + scores.get(this.serverToLocal(index)))
                    App.instance.currentUser.value?.setScore(rscore)
                }

                index++
            }
        }

        Analytics.getInstance().log("send end: " + scores, LogLevel.Normal)
        AppState.getInstance().send(MessageType.End, hashMapOf("scores" to s))
    }

    // Online, a finished match's scores go to the server.
    override fun sync() {
        if (isMatchOver()) endRound()
    }

    /**
     * Only Play, Ready and Swap events go on to the base class; every other type is printed and
     * dropped.
     */
    override fun sendEvent(event: GameEvent) {
        if (event.type == ActionType.Play || event.type == ActionType.Ready || event.type == ActionType.Swap) {
            println("DEBUG_MULTI sendEvent " + event.text)
            super.sendEvent(event)
        } else {
            println("DEBUG_MULTI sendEvent not sent: " + event.text)
        }
    }

    /**
     * Does nothing without players. Otherwise it posts FinishDeal, counts the deal unless
     * restored, clears the per-deal flags and tricks, and gives each player the hand at its own
     * position with a zero round score.
     */
    override fun dealNewRound() {
        if (players.isEmpty()) {
            return
        }

        eventBus.post(FinishDeal())

        if (!isRestored()) {
            EventLogger.instance.logEvent("NUMBER_DEAL_PLAYED")
        }

        this.firstPlayPending = true
        this.heartsBroken = false
        // The tricks kept are this deal's, for the rewind and the save.
        tricks.clear()

        var i = 0
        val handsLength = hands.size
        // Bounded by the hand count, so players must have at least as many entries as hands, and
        // the cast needs each hand to be the imported Hand type.
        while (i < handsLength) {
            val p = players.get(i) as GamePlayer
            p.assignNewHand(hands.get(i) as Hand)
            p.roundScore = 0
            i++
        }
        refreshViews()
        AppState.getInstance().gameViewModel?.reset()
    }

    override fun onDealReady() {
        // A restored game queues no DealReady event.
        if (!isRestored()) {
            queueEvent(GameEvent(ActionType.DealReady))
        }
    }

    override fun onPlayerReady() {
        // The state goes back to None before queuing, so a repeated call queues only one Ready
        // event.
        if (this.getState() === PlayerState.PlayerReady) {
            setState(PlayerState.None)
            queueEvent(GameEvent(ActionType.Ready, 0))
        }
    }

    override fun copyGame(): Deal {
        return super.copyGame()
    }

    /**
     * Sets up an online match: the local player hosts when the master id is its own, the dealer
     * arrives as a server position and is mapped to a local seat, and the dealer also starts as
     * the current player.
     */
    override fun startGame(
        myself: Player,
        onlinePlayers: ArrayList<Player>,
        dealer: Int,
        master: String,
        gameId: String
    ) {
        setInProgress(true)
        setGameId(gameId)
        val txt = (("start"
                + "- seed: ") + AppState.getInstance().getRandom().getSeed() + " - dealer: "
                + dealer
                + " - master: "
                + master)
        Analytics.getInstance().clear()
        Analytics.getInstance().log(txt, LogLevel.Normal)
        val g = AppState.getInstance()
        this.onlinePlayers = onlinePlayers
        this.myself = myself
        this.master = master
        this.isHost = master == myself.id
        this.tricks = ArrayList<ArrayList<Card>>()

        setRoundNumber(1)
        if (!this.isRestored()) {
            EventLogger.instance.logEvent("NUMBER_DEAL_PLAYED")
            EventLogger.instance.logEvent("GAME_PLAYED")
        }

        // myIndex is increased once for each online player listed before the local one.
        for (onlinePlayer in onlinePlayers) {
            if (onlinePlayer.id == myself.id) {
                break
            } else {
                this.myIndex++
            }
        }

        setRoundNumber(1)
        setPlayerCount(g.getRules().getPlayerCount())
        this.setDealerIndex(this.serverToLocal(dealer))
        setCurrentPlayerIndex(this.dealerIndex())
        this.trickLeader = this.firstLeaderIndex()
        this.setAnimating(false)

        if (!isRestored()) {
            eventBus.post(FinishDeal())
        }

        hands = g.getDeck().deal(this.playerCount(), this.dealerIndex(), 0)

        var j = 0
        var localIndex: Int
        var type: PlayerType
        // Hand j goes to local seat j; seat 0 is always the local human, and every other seat
        // takes its name, picture, color, country, score and AI flag from the server player at
        // localToServer(j).
        for (handRaw in this.hands) {
            localIndex = this.localToServer(j)
            if (j == 0) {
                type = PlayerType.Human
            } else {
                type = if (onlinePlayers.get(localIndex).ai) {
                    PlayerType.AI
                } else {
                    PlayerType.Human
                }
            }

            val name = onlinePlayers.get(localIndex).username
            val country = onlinePlayers.get(localIndex).countryCode
            val pic = onlinePlayers.get(localIndex).picture
            val usernameColor = onlinePlayers.get(localIndex).usernameColor

            val p = GamePlayer(
                j,
                this.hands.size,
                name,
                usernameColor,
                pic,
                country,
                onlinePlayers.get(localIndex).score,
                type,
                GamePlayerViewModel()
            )
            p.assignNewHand(handRaw as Hand)
            this.players.add(p)

            if (PlayerRepository.getInstance().isConnected()) {
                var txt2 = ""
                if (type == PlayerType.AI) {
                    txt2 += "- AI -"
                }
                if (master == onlinePlayers.get(localIndex).id) {
                }
            }
            j++
        }
    }

    /**
     * Rebuilds an offline game from a save, or starts a fresh one when there is none.
     */
    override fun restoreGame(g: SaveableGame?) {
        // A save that fails its validity check is not read at all: a new game is dealt.
        val savedGame = (g as? SavedGame)?.takeIf { it.isValid() }
        val state = AppState.getInstance()
        restoring = false
        tricks = ArrayList<ArrayList<Card>>()
        eventBus.queue.clear()

        if (savedGame != null) {
            // Any exception from here on, such as a rank or suit index out of range or too few
            // colors, drops the saved hands and tricks and deals fresh ones; values already read,
            // such as the dealer and pass direction, stay.
            try {
                setDealerIndex(savedGame.getDealerIndex())
                setCurrentPlayerIndex(savedGame.getCurrentPlayer())
                exchangeEnabled = savedGame.isExchangeRequired()
                passDirection = savedGame.getExchangeMode()
                (state.getRules() as GameRule).setTargetScore(savedGame.getMaxPoints())
                trickLeader = firstLeaderIndex()

                // Each saved trick is a list of deck indices turned back into cards.
                for (ro in savedGame.getRoundHistory()) {
                    val trick = ArrayList<Card>()
                    for (i in ro) {
                        trick.add(AppState.getInstance().getDeck().cardAt(i))
                    }
                    tricks.add(trick)
                }

                // Play is at its first card only when no trick was saved.
                this.firstPlayPending = tricks.isEmpty()
                for (points in savedGame.getPointsHistory()) {
                    val copy = ArrayList<Int>()
                    for (i in points) {
                        copy.add(i)
                    }
                    exchangeIndices.add(copy)
                }
                hands = ArrayList()

                // Counts hearts over all saved hands, since it is declared outside the player
                // loop; after the last hand, fewer than 13 in total marks hearts as broken, so 12
                // left gives true.
                var heartCount = 0
                for (pg in savedGame.getPlayers()) {
                    val hand = Hand()

                    // Colors and values are parallel arrays; fewer colors than values throws,
                    // which falls back to a fresh deal.
                    if (pg.getHandColor().size < pg.getHandValue().size) {
                        throw Exception()
                    }

                    var k = 0
                    while (k < pg.getHandValue().size) {
                        val sr = pg.getHandValue()[k]
                        val rank = Card.Rank.values()[sr]
                        var sc = pg.getHandColor()[k]
                        var flag = 0

                        // stored colors of 10 and above carry the card's flag
                        if (sc >= 10) {
                            // For example, a stored 12 becomes suit index 2 with flag 1.
                            sc -= 10
                            flag = 1
                        }

                        val suit: Card.Suit = Card.Suit.values()[sc]
                        if (suit == Card.Suit.Heart) {
                            heartCount++
                        }

                        val rankedCard = RankedCard(suit, rank)
                        rankedCard.setFlag(flag)

                        hand.cards.add(rankedCard)
                        k++
                    }

                    heartsBroken = heartCount < 13
                    // Cards are sorted once the whole hand is read.
                    hand.sortCards()
                    hands.add(hand)
                }
            } catch (ignored: Exception) {
                tricks = ArrayList<ArrayList<Card>>()
                hands = state.getDeck().deal(playerCount(), dealerIndex(), 0)
            }
        } else {
            EventLogger.instance.logEvent("GAME_PLAYED")
            EventLogger.instance.logEvent("NUMBER_DEAL_PLAYED")
            setPlayerCount(state.getRules().getPlayerCount())
            setDealerIndex(AppState.getInstance().chooseDealer(playerCount()))
            eventBus.post(FinishDeal())
            setRoundNumber(1)
            hands = state.getDeck().deal(playerCount(), dealerIndex(), 0)
        }

        // AI seats take random names, each removed once used so no two seats share one; the list
        // must hold a name per AI seat, since a random pick from an empty range throws.
        val names = NameProvider.getInstance().getNames().toMutableList()
        var i = 0
        for (pa in hands) {
            // Seat 0 is the human unless the debug flag makes every seat AI.
            var type: PlayerType = if (i == 0) PlayerType.Human else PlayerType.AI
            if (FeatureFlags.isDebugEnabled) {
                type = PlayerType.AI
            }
            val name = if (i == 0) App.instance.getResources().getString(R.string.ME) else {
                val nameIndex = (0 until names.size).random()
                val name = names.get(nameIndex)
                names.removeAt(nameIndex)
                name
            }

            val p = GamePlayer(i, hands.size, name, "", "", "", -1, type, GamePlayerViewModel())
            // Saved names and both scores, looked up by seat, replace the defaults and are pushed
            // to the view model.
            if (savedGame != null) {
                p.setDisplayName(savedGame.getPlayers()[p.seatIndex].getName())
                p.gameScore = savedGame.getPlayers()[p.seatIndex].getScore()
                p.roundScore = savedGame.getPlayers()[p.seatIndex].getHandScore()
                p.getViewModel().roundScoreData.setValue(p.roundScore)
                p.getViewModel().gameScoreData.setValue(p.gameScore)
            }
            p.assignNewHand(pa as Hand)
            players.add(p)
            i++
        }

        if (savedGame != null) {
            eventBus.post(FinishDeal())

            // When seat 0 has no cards left, a save that still requires the pass starts a new
            // deal; otherwise onDealReady runs.
            if (hands.get(0).cards.size == 0) {
                if (savedGame.isExchangeRequired()) {
                    startFirstTrick()
                    dealNewRound()
                } else {
                    onDealReady()
                }
            }
        } else {
            // A fresh game only refreshes the views here; its dealt hands were given out above.
            refreshViews()
        }
    }

    /**
     * Rotates the four played cards so slot i holds cards[(3 - returnIndex + i) % 4]: returnIndex
     * 1 gives cards 2, 3, 0, 1, and returnIndex 3 keeps the order. cards needs at least four
     * entries, and returnIndex must be 0 to 3, as a larger one makes a negative index.
     */
    fun addTrick(cards: ArrayList<Card>, returnIndex: Int) {
        val orderedCards = ArrayList<Card>()
        val base = 3 - returnIndex
        var i = 0
        while (i < 4) {
            orderedCards.add(cards.get((base + i) % 4))
            i++
        }
        tricks.add(orderedCards)
    }

    /**
     * A non-host can always start; the host waits until allReady is true.
     */
    fun canStartPlay(): Boolean {
        return !this.isHost() || this.allReady()
    }

    fun onExchangeAnimDone() {
        queueEvent(GameEvent(ActionType.ExchangeAnimDone, 0))
    }

    fun onCardSent(sender: GamePlayer, cards: ArrayList<Card>) {
        // Only the sender's seat goes into the queued event.
        queueEvent(GameEvent(ActionType.CardSent, sender.seatIndex))
    }

    /**
     * Sums penaltyPoints over the cards still in every hand.
     */
    fun totalPenaltyPoints(): Int {
        var points = 0
        for (p in players) {
            points += penaltyPoints(p.hand.cards)
        }

        return points
    }

    override fun performSendEvent(
        event: GameEvent,
        next: ArrayList<Int>,
        delay: Double
    ) {
        // Runs the base method first, then builds the message map: index is the event target or 0,
        // next is passed through, and any delay other than noDelay is sent truncated to a whole
        // number, 1.7 becoming 1.
        super.performSendEvent(event, next, delay)

        println("DEBUG_MULTI performSendEvent: " + event.text)

        var actionPlayerIndex: Int

        val intCards = ArrayList<Int>()
        for (c in event.cards) {
            intCards.add(c.id)
        }
        val index = event.target ?: 0
        val s: HashMap<String, Any?> = hashMapOf("index" to index, "next" to next)
        if (delay != GameConstants.noDelay()) {
            s.put("nextDelay", delay.toInt())
        }

        // The acting player's server id is added only for seats other than the local seat 0.
        if (event.playerIndex != 0) {
            actionPlayerIndex = this.localToServer(event.playerIndex)
            s.put("ia", this.getServerPlayers().get(actionPlayerIndex).id)
        }

        if (event.type == ActionType.Play) {
            // Play sends only the first card's id, so the event needs at least one card; Swap
            // below sends every id, and Ready sends none.
            s.put("card", intCards.get(0))
            Analytics.getInstance()
                .log(("send play " + s), LogLevel.Normal)
            if (GameConstants.isDebug()) {
                println("send play " + this.players.get(event.playerIndex).name)
            }
            AppState.getInstance().send(MessageType.Play, s)
        } else if (event.type == ActionType.Ready) {
            AppState.getInstance().send(MessageType.Ready, s)
            if (GameConstants.isDebug()) {
                println("send ready " + this.players.get(event.playerIndex).name)
            }
        } else if (event.type == ActionType.Swap) {
            s.put("cards", intCards)
            Analytics.getInstance()
                .log(("send swap " + s), LogLevel.Normal)
            if (GameConstants.isDebug()) {
                println("send swap " + this.players.get(event.playerIndex).name)
            }
            AppState.getInstance().send(MessageType.Swap, s)
        }
    }

    override fun isFirstPlayPending() = firstPlayPending

    fun tricks() = tricks

    fun exchangeIndices() = exchangeIndices

    fun passDirection() = passDirection

    fun getPassCount() = cardsToPass

    /**
     * True here, since cardsToPass stays 3 in this class.
     */
    fun isPassingEnabled() = cardsToPass > 0

    // The collect-all setting lets a trick winner who holds the top cards take the rest at once.
    fun isCollectAllEnabled() = Settings.instance.isCollectAllEnabled()

    /**
     * The winner must be a GamePlayer, or the cast throws.
     */
    override fun canCollectAll(winner: game.Player) = isLowestInSuits(winner as GamePlayer)

    fun recordPlay(player: GamePlayer, cards: ArrayList<Card>) {
        notifyCardsPlayed(player, cards)
    }

    fun recordPass(player: GamePlayer, cards: ArrayList<Card>) {
        onCardSent(player, cards)
    }

    /**
     * The player to move leads the new trick.
     */
    fun startTrick() {
        currentTrick.clear()
        trickLeader = getCurrentPlayerIndex()
    }

    /**
     * Reopens the pass, then advances the dealer and deals before dealNewRound hands out the
     * cards; dealNewRound reads hands, so it must come second.
     */
    override fun beginDeal() {
        exchangeEnabled = true
        startFirstTrick()
        dealNewRound()
    }

    // A dealt hand starts with the pass, except every fourth deal, which passes no cards.
    override fun startPlay() {
        // Every strategy refreshes its knowledge first, in both branches; players without a
        // strategy are skipped.
        for (p in players) (p as GamePlayer).getStrategy()?.updateKnowledge()
        if (exchangeEnabled && passDirection != PassDirection.None) {
            getStateMachine().start(SwapState())
            return
        }
        // When no pass happens, a None direction returns to Clockwise, the pass is closed and the
        // two-of-clubs holder moves first and leads; if no hand holds that card, the current
        // player stays.
        if (passDirection == PassDirection.None) passDirection = PassDirection.Clockwise
        exchangeEnabled = false
        for (p in players) {
            if ((p as GamePlayer).hasTwoOfClubs()) setCurrentPlayerIndex(p.seatIndex)
        }
        startTrick()
        getStateMachine().start(GameStatePlay(players.get(getCurrentPlayerIndex()) as GamePlayer))
    }
}
