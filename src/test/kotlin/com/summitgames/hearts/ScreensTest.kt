/*
 * UI tests of the menu screens, each starting from the play menu that the @Before tap opens. Each
 * test drives the app by string-resource texts. It then checks on-screen nodes and app singletons
 * such as AppState, Settings, AdManager, Billing, GameServer and Analytics. State in those
 * singletons is not reset here, so counting tests read a baseline first and compare against it.
 */
package com.summitgames.hearts

import ai.EventLogger
import ai.GameRule
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.App
import billing.Billing
import com.summitgames.common.network.model.LinkRequest
import com.summitgames.common.network.model.Player
import game.AppState
import game.GameMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import qa.Settings
import server.GameServer
import services.AdManager
import services.Analytics

/** Each screen and overlay does its job, reached through the app as the player reaches it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int) = rule.activity.getString(id)
    /**
     * Finds the node by its exact resource text; the click fails when no node or more than one
     * node carries that text.
     */
    private fun click(id: Int) = rule.onNodeWithText(text(id)).performClick()
    /**
     * Runs the action on the UI thread, so App state changes such as the loading flag happen where
     * the UI reads them.
     */
    private fun show(action: (App) -> Unit) = rule.runOnUiThread { action(App.instance) }

    @Before
    fun menu() {
        // Ads are switched on before each test, so the banner and interstitial checks do not
        // depend on an earlier purchase.
        AdManager.get().adFree = false
        click(R.string.PLAY)
    }

    @Test
    fun menuStartsEachOnlineMode() {
        // Each pass taps a mode, checks the mode and the "game" route, then goes back so the next
        // title is on the menu again.
        for ((mode, title) in listOf(GameMode.Multiplayer to R.string.MULTIPLAYER,
                GameMode.Tournament to R.string.TOURNAMENT, GameMode.Friendly to R.string.FRIENDLY_GAME)) {
            click(title)
            rule.waitForIdle()
            assertEquals(mode, AppState.getInstance().getMode())
            // The !! operators turn a missing controller or destination into a
            // NullPointerException that fails the test.
            assertEquals("game", App.instance.navController!!.currentDestination!!.route)
            show { it.back() }
        }
    }

    @Test
    fun optionsAreKeptAndTakeEffect() {
        click(R.string.OPTIONS)
        // Picks the 150 option; the last line checks that a new Quick game takes it as its target
        // score.
        rule.onNodeWithText("150").performClick()
        // One tap on each of four option rows; the asserts that follow fix the state each must end
        // in.
        listOf(R.string.AUTO_PLAY, R.string.TURN_TIMER, R.string.COLLECT_ALL, R.string.RATING_PROMPT_OFF).forEach { click(it) }
        val settings = Settings.instance
        assertTrue(settings.isAutoPlayEnabled() && settings.isRatingDisabled())
        assertFalse(settings.isTimerEnabled || settings.isCollectAllEnabled())
        AppState.getInstance().newGame(GameMode.Quick)
        assertEquals(150, (AppState.getInstance().rule() as GameRule).getTargetScore())
    }

    @Test
    fun statisticsShowWhatWasRecorded() {
        // The records are made before the screen opens, so the screen shows them from its first
        // draw.
        EventLogger.instance.increment("NUMBER_MOON")
        EventLogger.instance.add("TOTAL_SCORE", 13)
        click(R.string.STATISTICS)
        // Expects the exact label, then a colon, a space and the count.
        rule.onNodeWithText(text(R.string.NUMBER_MOON) + ": 1").assertIsDisplayed()
        rule.onNodeWithText(text(R.string.TOTAL_SCORE) + ": 13").assertIsDisplayed()
    }

    @Test
    fun helpShowsTheRules() {
        click(R.string.HELP)
        rule.onNodeWithText(text(R.string.HELP_MOON)).assertExists()
    }

    @Test
    fun settingsPanelShowsEachPageAndTheBanner() {
        click(R.string.SETTINGS)
        rule.onNodeWithText(text(R.string.AUTO_PLAY)).assertIsDisplayed()
        rule.onNodeWithTag("AdBanner").assertIsDisplayed()
        // the panel's tabs are drawn above the menu's buttons of the same titles
        rule.onAllNodesWithText(text(R.string.STATISTICS)).onLast().performClick()
        // With nothing recorded for games played, the panel shows zero.
        rule.onNodeWithText(text(R.string.GAME_PLAYED) + ": 0").assertIsDisplayed()
        rule.onAllNodesWithText(text(R.string.HELP)).onLast().performClick()
        rule.onNodeWithText(text(R.string.HELP_GOAL_TITLE)).assertIsDisplayed()
    }

    @Test
    fun leaderboardShowsServerPlayersBestFirst() {
        // The higher score must be listed first; each expected row shows rank, name, two spaces
        // and score.
        for ((name, score) in listOf("Ann" to 900000, "Bob" to 900001)) {
            GameServer.linkAccount(Player(name, name, score), LinkRequest("$name@example.com", "pw", null))
        }
        click(R.string.LEADERBOARD)
        rule.onNodeWithText("1. Bob  900001").assertIsDisplayed()
        rule.onNodeWithText("2. Ann  900000").assertIsDisplayed()
    }

    @Test
    fun storeGrantsAdFreeOnlyWhenPaid() {
        click(R.string.STORE)
        // No pay call has been made yet, so this first purchase fails and ads stay on.
        click(R.string.REMOVE_ADS)
        rule.onNodeWithText(text(R.string.PURCHASE_FAILED)).assertIsDisplayed()
        assertFalse(AdManager.get().isAdFree())
        click(R.string.OK)
        // pay covers one purchase only, since Billing removes the product as that purchase reads
        // it.
        Billing.instance.pay("ad_free")
        click(R.string.REMOVE_ADS)
        rule.onNodeWithText(text(R.string.PURCHASE_DONE)).assertIsDisplayed()
        assertTrue(AdManager.get().isAdFree())
        rule.onNodeWithText(text(R.string.ADS_REMOVED)).assertExists()
    }

    @Test
    fun loadingShowsASpinner() {
        // Setting the flag on the UI thread must bring up an indeterminate progress indicator.
        show { it.showLoading.value = true }
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertIsDisplayed()
    }

    @Test
    fun adBackgroundClickGoesToAdsAndAnalyticsAndCloses() {
        // Baseline read first, as the counter may carry over from other tests.
        val clicks = AdManager.get().backgroundClicks
        show { AdManager.get().showInterstitial() }
        click(R.string.TAP_TO_CLOSE)
        assertEquals(clicks + 1, AdManager.get().backgroundClicks)
        // The click must be the latest event logged.
        assertEquals("on_ad_background_click", Analytics.instance.events.last())
        rule.onNodeWithText(text(R.string.TAP_TO_CLOSE)).assertDoesNotExist()
    }
}
