/*
 * Holds one saved player's score, hand score, seat index, name and hand, and rebuilds them from a
 * JSON object. The hand is kept as two parallel integer lists. Their getters return the live
 * lists, so SavedGame.save sets the scalars through the setters and then fills the hand by
 * appending. fromJson is the reverse path, used when a stored game is loaded.
 */
package ai

import com.google.gson.JsonObject

/**
 * The PlayerSave model used to save a player
 */
class PlayerSave {
    private var score: Int = 0
    private var handScore: Int = 0
    private var playerIndex: Int = 0
    private var name: String = ""

    /**
     * Parallel with handColor: entry i of both lists describes the same card, and
     * SavedGame.isValid rejects a player whose two lists differ in length.
     */
    private var handValue: ArrayList<Int> = ArrayList()
    private var handColor: ArrayList<Int> = ArrayList()

    fun getHandColor(): ArrayList<Int> {
        return handColor
    }

    fun getHandScore(): Int {
        return handScore
    }

    fun getHandValue(): ArrayList<Int> {
        return handValue
    }

    /**
     * @return The player name
     */
    fun getName(): String {
        return name
    }

    fun getPlayerIndex(): Int {
        return playerIndex
    }

    /**
     * @return The player score
     */
    fun getScore(): Int {
        return score
    }

    /**
     * Get the PlayerSave from a JsonObject
     *
     * @param json: the json object
     */
    fun fromJson(json: JsonObject) {
        // All six keys must be present and non-null; if any is missing the method returns with
        // every field still at its default.
        if (!(json.has("score") && json["score"] != null && json.has("handScore") && json["handScore"] != null && json.has(
                "playerIndex"
            ) && json["playerIndex"] != null && json.has("name")
                    && json["name"] != null && json.has("handValue") && json["handValue"] != null && json.has(
                "handColor"
            ) && json["handColor"] != null)
        ) {
            return
        }

        score = json["score"].asInt
        handScore = json["handScore"].asInt
        playerIndex = json["playerIndex"].asInt
        name = json["name"].asString
        var array = json["handValue"].asJsonArray
        if (array.isJsonNull || !array.isJsonArray) {
            return
        } else {
            // Values are appended to what the list already holds, so calling this on a fresh
            // instance yields exactly the saved hand.
            for (element in array) {
                handValue.add(element.asInt)
            }
        }

        array = json["handColor"].asJsonArray
        if (array.isJsonNull || !array.isJsonArray) {
            return
        } else {
            for (element in array) {
                handColor.add(element.asInt)
            }
        }
    }

    fun setHandScore(handScore: Int) {
        this.handScore = handScore
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setPlayerIndex(playerIndex: Int) {
        this.playerIndex = playerIndex
    }

    fun setScore(score: Int) {
        this.score = score
    }
}
