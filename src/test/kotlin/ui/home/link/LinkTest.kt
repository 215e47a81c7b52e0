/*
 * Tests of e-mail linking: one runs through the options screen, the rest call LinkViewModel
 * directly. Before each request, send logs the current user out and connects a fresh guest. Each
 * request therefore comes from a new player, while the in-process server keeps its accounts from
 * one send to the next within a test.
 */
package ui.home.link

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.App
import com.summitgames.hearts.MainActivity
import com.summitgames.hearts.R
import network.PlayerRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.home.link.LinkViewModel.LinkStatus
import ui.home.link.LinkViewModel.Mode

/** The player links an e-mail from the options screen; the server's answers and the input checks. */
@RunWith(RobolectricTestRunner::class)
class LinkTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun click(id: Int) = rule.onNodeWithText(rule.activity.getString(id)).performClick()

    /** A new guest sends email and password through a fresh view model. */
    private fun send(email: String, password: String, call: LinkViewModel.() -> Unit = { link() }): LinkViewModel {
        // Logging out and then connecting gives a new guest player with no e-mail.
        App.instance.logout()
        PlayerRepository.getInstance().connect()
        // call defaults to link() and runs only after both fields are set.
        return LinkViewModel().apply { this.email.value = email; this.password.value = password; call() }
    }

    @Test
    fun linksFromOptions() {
        click(R.string.PLAY); click(R.string.OPTIONS); click(R.string.LINK_ACCOUNT)
        // The first text field takes the e-mail and the second the password, by their order on
        // screen.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("ann@example.com")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("secret")
        click(R.string.LINK)
        rule.onNodeWithText(rule.activity.getString(R.string.SUCCESS)).assertExists()
        assertEquals("ann@example.com", App.instance.currentUser.value?.email)
    }

    @Test
    fun takenEmail() {
        // The first send links the address to one guest.
        send("bob@example.com", "pw")
        // A second guest using the wrong password gets the result mode with BAD_CREDENTIALS.
        val wrong = send("bob@example.com", "other")
        assertEquals(Mode.Result to LinkStatus.BAD_CREDENTIALS, wrong.mode.value to wrong.status.value)
        // With the right password, the view model offers a choice and has no status yet.
        val taken = send("bob@example.com", "pw")
        assertEquals(Mode.Choice to null, taken.mode.value to taken.status.value)
    }

    @Test
    fun badInputSendsNothing() {
        // with no player signed in the form opens as for a guest
        App.instance.logout()
        // Checked before any send, as the form's starting mode.
        assertEquals(Mode.Default, LinkViewModel().mode.value)
        // Covers an empty e-mail, a malformed e-mail and an empty password; each must leave the
        // form in Default with no status.
        for ((email, password) in listOf("" to "pw", "not-an-email" to "pw", "cy@example.com" to "")) {
            val vm = send(email, password)
            assertEquals(Mode.Default to null, vm.mode.value to vm.status.value)
            // The guest's e-mail stays empty, so no link took effect.
            assertEquals("", App.instance.currentUser.value?.email)
        }
    }
}
