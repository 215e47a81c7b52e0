/*
 * Holds the Hearts rules: four players and a target score that is 0 until loadFromSettings reads
 * it from EventLogger or setTargetScore sets it. copyWithDefaults returns a new rule with target
 * 100, while createEmpty keeps 0.
 */
package ai

import core.Rules

class GameRule : Rules {
    private var targetScore = 0
    private var playerCount = 4

    override fun getPlayerCount(): Int {
        return playerCount
    }

    override fun loadFromSettings() {
        targetScore = EventLogger.instance.getTargetScore()
    }

    fun getTargetScore():Int {
        return targetScore
    }

    fun targetScore() = getTargetScore()

    fun maxScore() = getTargetScore()

    override fun copyWithDefaults(): GameRule {
        val g: GameRule = GameRule()
        g.targetScore = 100

        return g
    }

    override fun createEmpty(): GameRule {
        return GameRule()
    }

    fun setTargetScore(value:Int) {
        this.targetScore = value
    }
}
