/*
 * Copies the running deal from AppState into plain fields and persists them as a Gson JSON string
 * under the "gameSave" key in private SharedPreferences, then reads them back. save gathers state
 * from the deal, its players and the rules, and serializes the whole object by reflection. As a
 * result, the field names become the JSON keys that fromJson looks up. load reads the string,
 * parses it and passes it to fromJson, returning a blank instance when nothing is stored. isValid
 * lets callers check the restored fields before using them. clear removes the stored key and drops
 * the in-progress flag.
 */
package ai

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import model.Card
import game.SaveableGame
import game.AppState
import app.App

/**
 * The model using information of a saved game
 */
class SavedGame : SaveableGame {
    // The field names are the keys of the saved JSON
    private var hasCurrentGame: Boolean = false
    private var gameType: String = "Quick"
    private var maxPoints: Int    = 100
    /**
     * Long.MIN_VALUE is only the initial value; setSeed replaces it, and the seed is saved and
     * restored unchanged.
     */
    private var seed:      Long   = Long.MIN_VALUE
    private var nbRandomAsked    = 0
    /**
     * Stays -1 until save or fromJson sets it, and isValid rejects anything outside 0..3, so an
     * instance that was never filled in is invalid.
     */
    private var dealerIndex      = -1
    private var currentPlayer    = 0
    private var exchangeRequired = false
    private var playerArray      = ArrayList<PlayerSave>()
    /**
     * One list per trick of the current deal, holding each card's id in the trick's order; isValid
     * requires four ids per trick.
     */
    private var roundHistory     = ArrayList<ArrayList<Int>>()
    /**
     * Filled from deal.exchangeIndices(), one list per entry; isValid requires four values in
     * each.
     */
    private var pointsHistory    = ArrayList<ArrayList<Int>>()
    /**
     * Gson writes this enum as its constant name, which fromJson turns back into a value with
     * PassDirection.valueOf.
     */
    private var exchangeMode     = PassDirection.Clockwise

    override fun setSeed(seed: Long)
    {
        this.seed = seed
    }

    override fun save()
    {
        // Set before serializing so the stored JSON reloads as a game in progress.
        hasCurrentGame = true

        val appState = AppState.get()
        val deal = appState.deal() as HeartsGame
        gameType      = appState.gameType().name
        dealerIndex      = deal.dealerIndex()
        currentPlayer    = deal.currentPlayer()
        exchangeRequired = deal.isExchangeEnabled
        // A finished deal resumes with the next one, which starts with the pass.
        if (deal.isRoundOver()) exchangeRequired = true
        exchangeMode     = deal.passDirection()
        // Fresh lists on every save keep data from an earlier save from being appended to the new
        // one.
        roundHistory     = ArrayList()
        pointsHistory    = ArrayList()
        playerArray      = ArrayList()
        maxPoints        = (appState.rules() as GameRule).getTargetScore()

        for (trick in deal.tricks()) {
            val tempTrick = ArrayList<Int>()
            trick.forEach { card -> tempTrick.add(card.id()) }
            roundHistory.add(tempTrick)
        }

        for (indices in deal.exchangeIndices()) {
            val tempIndices = ArrayList<Int>()
            indices.forEach { index -> tempIndices.add(index) }
            pointsHistory.add(tempIndices)
        }

        for (player in deal.players()) {
            val savedPlayer = PlayerSave()
            savedPlayer.setScore(player.score())
            savedPlayer.setHandScore(player.handScore())
            savedPlayer.setPlayerIndex(player.playerIndex())
            savedPlayer.setName(player.getName())

            // Each card becomes two ints at the same index: the rank ordinal in handValue, and the
            // suit ordinal plus ten times the deck index in handColor. For example, suit ordinal 2
            // from deck 1 is stored as 12.
            player.getHand().getCards().forEach { card ->
                savedPlayer.getHandValue().add(card.rank().ordinal)
                savedPlayer.getHandColor().add(card.suit().ordinal + 10 * card.deckIndex())
            }

            playerArray.add(savedPlayer)
        }

        val activity = App.get().activity()
        val sharedPrefs = activity.getSharedPreferences(activity.applicationInfo.name, Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        // Gson serializes every field of this object by reflection, so the field names above
        // become the keys that fromJson checks.
        editor.putString("gameSave", Gson().toJson(this))
        // commit writes synchronously, so the save is stored before this method returns.
        editor.commit()
    }

    override fun getNbRandomAsked(): Int
    {
        return this.nbRandomAsked
    }

    override fun getGameType(): String
    {
        return this.gameType
    }

    override fun isGameInProgress(): Boolean
    {
        return this.hasCurrentGame
    }

    override fun clear()
    {
        // Only the in-progress flag is reset in memory; the other fields keep their values until
        // the next save or load.
        hasCurrentGame = false

        val activity = App.get().activity()
        val sharedPrefs = activity.getSharedPreferences(activity.applicationInfo.name, Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        editor.remove("gameSave")
        editor.commit()
    }

    override fun getSeed(): Long {
        return this.seed
    }

    override fun setNbRandomAsked(nbRandomAsked: Int)
    {
        this.nbRandomAsked = nbRandomAsked
    }

    /**
     * @return The current player
     */
    fun getCurrentPlayer(): Int {
        return currentPlayer
    }

    /**
     * @return The dealer index
     */
    fun getDealerIndex(): Int {
        return dealerIndex
    }

    /**
     * @return true id the exchange before start is required, false if not
     */
    fun isExchangeRequired(): Boolean {
        return exchangeRequired
    }

    /**
     * @return The pass direction of the next pass
     */
    fun getExchangeMode(): PassDirection {
        return exchangeMode
    }

    /**
     * @return The max points for the game
     */
    fun getMaxPoints(): Int {
        return maxPoints
    }

    /**
     * @return The saved players
     */
    fun getPlayers(): ArrayList<PlayerSave> {
        return playerArray
    }

    /**
     * @return The point history
     */
    fun getPointsHistory(): ArrayList<ArrayList<Int>> {
        return pointsHistory
    }

    /**
     * @return The round history
     */
    fun getRoundHistory(): ArrayList<ArrayList<Int>> {
        return roundHistory
    }

    /**
     * @return True if the game is valid
     */
    fun isValid(): Boolean
    {
        // These checks assume four seats: the dealer, the current player and each player index
        // must lie in 0..3, and there must be exactly four players.
        if (dealerIndex < 0 || dealerIndex >= 4) {
            return false
        }

        if (playerArray.size != 4) {
            return false
        }

        for (player in playerArray) {
            if (player.getScore() < 0) {
                return false
            }

            if (player.getHandScore() < 0) {
                return false
            }

            if (player.getPlayerIndex() < 0 || player.getPlayerIndex() >= 4) {
                return false
            }

            // An empty name also catches a PlayerSave whose fromJson returned early and left its
            // defaults.
            if (player.getName().length == 0) {
                return false
            }

            // The two hand lists must match in length, since each card is spread across both.
            if (player.getHandValue().size != player.getHandColor().size) {
                return false
            }

            for (card in 0 until player.getHandValue().size) {
                if (Card.Suit.values().size <= player.getHandColor()[card] && Card.Suit.values().size <= player.getHandColor()[card] - 10) {
                    return false
                }

                // Rank values must be ordinals of Card.Rank, so they must be below the number of
                // Rank constants.
                if (Card.Rank.values().size <= player.getHandValue()[card]) {
                    return false
                }
            }
        }

        if (currentPlayer < 0 || currentPlayer >= 4) {
            return false
        }

        // Zero passes; only a negative target is rejected.
        if (maxPoints < 0) {
            return false
        }

        // An empty roundHistory passes; every trick that is present must hold exactly four card
        // ids.
        for (trick in roundHistory) {
            if (trick.size != 4) {
                return false
            }
        }

        for (indices in pointsHistory) {
            if (indices.size != 4) {
                return false
            }
        }

        return true
    }

    /**
     * Get the SavedGame from a JsonObject
     *
     * @param json: the json object
     */
    fun fromJson(json: JsonObject)
    {
        // All twelve keys must be present and non-null. If any is missing, the method returns and
        // leaves the object as constructed, so a fresh instance keeps hasCurrentGame false.
        if (!(json.has("hasCurrentGame") && json["hasCurrentGame"] != null &&
                        json.has("dealerIndex")   && json["dealerIndex"]   != null &&
                        json.has("currentPlayer") && json["currentPlayer"] != null &&
                        json.has("gameType")      && json["gameType"]      != null &&
                        json.has("maxPoints")     && json["maxPoints"]     != null &&
                        json.has("exchangeRequired") && json["exchangeRequired"] != null &&
                        json.has("exchangeMode") && json["exchangeMode"] != null &&
                        json.has("seed")          && json["seed"]          != null &&
                        json.has("nbRandomAsked") && json["nbRandomAsked"] != null &&
                        json.has("roundHistory")  && json["roundHistory"]  != null &&
                        json.has("pointsHistory") && json["pointsHistory"] != null &&
                        json.has("playerArray")     && json["playerArray"] != null))
        {
            return
        }
        else
        {
        setHasCurrentGame(json["hasCurrentGame"].asBoolean)
        dealerIndex      = json["dealerIndex"].asInt
        currentPlayer    = json["currentPlayer"].asInt
        setGameType(json["gameType"].asString)
        maxPoints        = json["maxPoints"].asInt
        exchangeRequired = json["exchangeRequired"].asBoolean
        // valueOf throws IllegalArgumentException when the stored name matches no PassDirection
        // constant.
        exchangeMode     = PassDirection.valueOf(json["exchangeMode"].asString)
        setSeed(json["seed"].asLong)
        setNbRandomAsked(json["nbRandomAsked"].asInt)

        val roundHistoryArray = json["roundHistory"].asJsonArray
        // Cleared first so the list holds only what was read, even if this instance already had
        // data.
        roundHistory.clear()
        for (element in roundHistoryArray) {
            val tempArray = ArrayList<Int>()
            for (value in element.asJsonArray) {
                tempArray.add(value.asInt)
            }

            roundHistory.add(tempArray)
        }

        val pointsHistoryArray = json["pointsHistory"].asJsonArray
        pointsHistory.clear()
        for (element in pointsHistoryArray) {
            val tempArray = ArrayList<Int>()

            for (value in element.asJsonArray) {
                tempArray.add(value.asInt)
            }

            pointsHistory.add(tempArray)
        }

        val playersJson = json["playerArray"].asJsonArray

        if (playersJson.isJsonNull || !playersJson.isJsonArray) {
            setHasCurrentGame(false)
            return
        } else {
            playerArray.clear()
            for (element in playersJson) {
                val player = PlayerSave()
                // A player entry that is not an object marks the game as not in progress and stops
                // reading; players read before it remain in playerArray.
                if (element.isJsonNull || !element.isJsonObject) {
                    setHasCurrentGame(false)
                    break
                } else {
                    // A player missing any key keeps its defaults, including an empty name, which
                    // isValid then rejects.
                    player.fromJson(element.asJsonObject)
                    playerArray.add(player)
                }
            }
        }
        }
    }

    fun setGameType(gameType: String)
    {
        this.gameType = gameType
    }

    fun setHasCurrentGame(hasGame: Boolean)
    {
        this.hasCurrentGame = hasGame
    }

    companion object {
        /**
         * @return The saved game
         */
        fun load(): SavedGame {
            val activity = App.get().activity()
            val sharedPrefs = activity.getSharedPreferences(activity.applicationInfo.name, Context.MODE_PRIVATE)

            // With no stored string, the method returns a blank SavedGame, whose isGameInProgress
            // is false.
            val saveGame = sharedPrefs.getString("gameSave", null) ?: return SavedGame()

            val json = JsonParser().parse(saveGame).asJsonObject
            if (json.isJsonNull || !json.isJsonObject) {
                return SavedGame()
            } else {
                val savedGame = SavedGame()
                // fromJson fills the instance only if every key is present; otherwise the blank
                // defaults are returned.
                savedGame.fromJson(json)
                return savedGame
            }
        }
    }
}
