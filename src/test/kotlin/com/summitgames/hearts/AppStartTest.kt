/*
 * A Robolectric smoke test of the first screen at 360x640 dp xhdpi. Native graphics make
 * captureToImage render real pixels. It waits for the first composition and logs every text it
 * finds. It then checks that the title and play strings are displayed and writes a PNG of the
 * root.
 */
package com.summitgames.hearts

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app starts: MainActivity shows the start screen. Prints its text and saves a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startScreenShows() {
        // Lets the activity's first composition and pending work settle before any node is read.
        rule.waitForIdle()
        // An empty substring matches every node that has any text. The unmerged tree keeps child
        // texts separate instead of joined into their parent's.
        val texts = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("First screen: " + texts.joinToString(" | "))
        rule.onNodeWithText(rule.activity.getString(R.string.APP_TITLE)).assertIsDisplayed()
        rule.onNodeWithText(rule.activity.getString(R.string.PLAY)).assertIsDisplayed()
        // A relative path, so the file lands under the working directory of the test run; mkdirs
        // creates the folder when it is absent.
        val out = File("target/screen.png")
        out.parentFile.mkdirs()
        // The quality argument of 100 has no effect for PNG, which is lossless.
        out.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
