/*
 * Holds the content of the away-from-keyboard overlay: a centred white bold message above a
 * round-edged button that brings the player back. Tapping the button calls activate() on
 * AppState.current.presence, but only while presence is not active. Every size and font size goes
 * through scaled() before becoming dp or sp. AFKView passes this content to its Surface.
 */
package app.afk

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import game.AppState
import app.dimens.scaled
import com.summitgames.hearts.R

/**
 * Because the lambda is stored in an object property, one instance is created and reused on each
 * recomposition.
 */
object AfkComposableSingletons {
    val content:@Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The 32-unit padding on the start and end keeps the message away from the screen
            // edges.
            Text(
                text = stringResource(R.string.AFK_DESC),
                modifier = Modifier.padding(start = scaled(32).dp,
                    end = scaled(32).dp),
                color = Color.White,
                fontSize = scaled(18).sp,
                fontWeight = FontWeight.Bold
            )

            // Fixed gap between the message and the button.
            Spacer(modifier = Modifier.height(scaled(32).dp))

            // Modifier order matters here. clip comes before background, so the half-transparent
            // fill is cut to the circle shape. clickable comes before the final padding, so the
            // padding is inner spacing and taps on it still count.
            Row (
                modifier = Modifier.clip(CircleShape)
                    .border(
                        width = 1.dp,
                        color = Color.White,
                        shape = CircleShape
                    ).background(Color.Black.copy(alpha = 0.5f))
                    .clickable {
                        // Only triggered when the player is not already active
                        if (!AppState.current.presence.isActive) {
                            // With the isActive check above, taps made after presence is active do
                            // nothing.
                            AppState.current.presence.activate()
                        }
                    }
                    .padding(
                        start = scaled(32).dp,
                        top = scaled(10).dp,
                        end = scaled(32).dp,
                        bottom = scaled(10).dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button label uses the same size, weight and colour as the message above it.
                Text(
                    text = stringResource(R.string.AFK_BUTTON),
                    color = Color.White,
                    fontSize = scaled(18).sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
