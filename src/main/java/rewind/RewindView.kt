/*
 * Shows a dimmed overlay with a horizontal pager over the current deal's tricks, one page per
 * trick, and draws each trick's four cards as faded, static cards. When the view first enters
 * composition, it records a screen view and scrolls to the newest trick. The deal is read from
 * AppState.instance and cast to HeartsGame at each use, and roundHistory is a private extension
 * that returns tricks(). Both close paths do the same three steps: they drop the local visible
 * flag, log a close event and set viewModel.rewindVisible to false.
 */
package rewind

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.shape.RoundedCornerShape
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.summitgames.hearts.R
import app.App
import ai.HeartsGame
import game.AppState
import hearts.ui.GameViewModel
import services.Analytics
import services.ScreenTracker
import com.summitgames.hearts.ui.board.AnimatedCard
import board.BoardAnimations
import app.dimens.scaled

/**
 * Each entry in roundHistory must hold at least four cards, because every page reads indices 0 to
 * 3 directly.
 */
@OptIn(ExperimentalPagerApi::class)
@Suppress("SameParameterValue", "AnimateAsStateLabel")
@Composable
fun RewindView(viewModel: GameViewModel) {
    // The pager starts on page 0, and the launched effect below moves it to the last trick.
    val pagerState: PagerState = rememberPagerState()
    // This local flag gates both clickable modifiers, so once a close is handled, the
    // recomposition turns off further taps on the overlay.
    val visible = remember { mutableStateOf(true) }
    // The key is the constant true, so the effect runs once each time the view enters composition
    // and not on later recompositions.
    LaunchedEffect(true) {
        ScreenTracker.trackScreen("rewind_view", "RewindView")
        // With 3 tricks, lastIndex is 2, so the pager animates to the third page.
        val lastIndex = (AppState.instance.deal as HeartsGame).roundHistory.size - 1
        // No trick yet: the pager has no page to scroll to.
        if (lastIndex < 0) return@LaunchedEffect
        pagerState.animateScrollToPage(lastIndex)
    }

    // This is a translucent black backdrop that fills the screen, and a tap anywhere on it closes
    // the view.
    Surface(
        color = Color.Black.copy(alpha = 0.4f),
        modifier = Modifier
            .fillMaxSize()
            .clickable(enabled = visible.value) {
                // The local flag is cleared before the view model flag, which stops a second tap
                // from logging the event again while the view is still shown.
                visible.value = false
                Analytics.instance.logEvent("did_close_rewind_view")
                viewModel.rewindVisible.value = false
            },
    ) {
        Box {
            // The panel is a fixed square scaled from 260. Its shape uses 5 percent corners, while
            // the clip rounds it with 10dp corners.
            Surface(
                shape = RoundedCornerShape(5),
                color = Color.Black,
                modifier = Modifier
                    .width(scaled(260).dp)
                    .height(scaled(260).dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
            ) {
                // This row only centres the close image across the full panel width and is laid
                // out in the same Surface as the column below.
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth(),
                ) {
                    // The close image is nudged left and down by scaled(6) and repeats the
                    // backdrop's close steps in the same order.
                    Image(
                        painter = painterResource(id = R.drawable.close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(scaled(30).dp, scaled(30).dp)
                            .offset(
                                x = -scaled(6).dp,
                                y = scaled(6).dp,
                            )
                            .clickable(enabled = visible.value) {
                                visible.value = false
                                Analytics.instance.logEvent("did_close_rewind_view")
                                viewModel.rewindVisible.value = false
                            },
                    )
                }

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    Spacer(modifier = Modifier.height(scaled(4).dp))
                    // The title gets the one-based current page and the trick count, so page index
                    // 1 with 4 tricks passes 2 and 4 to the format string.
                    Text(
                        text = stringResource(
                            R.string.REWIND_TITLE,
                            pagerState.currentPage + 1,
                            (AppState.instance.deal as HeartsGame).roundHistory.size,
                        ),
                        fontSize = scaled(20).sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                    )
                    Spacer(modifier = Modifier.height(scaled(2).dp))
                    // The page count is read from the deal again on each recomposition, so it
                    // follows tricks() at that moment.
                    HorizontalPager(
                        count = (AppState.instance.deal as HeartsGame).roundHistory.size,
                        modifier = Modifier.fillMaxSize(),
                        state = pagerState,
                    ) { page ->
                        val card0 =
                            (AppState.instance.deal as HeartsGame).roundHistory[page][0]
                        // The cards are taken by position within the trick, and position picks
                        // which side of the table each one is drawn towards.
                        val card1 =
                            (AppState.instance.deal as HeartsGame).roundHistory[page][1]
                        val card2 =
                            (AppState.instance.deal as HeartsGame).roundHistory[page][2]
                        val card3 =
                            (AppState.instance.deal as HeartsGame).roundHistory[page][3]

                        // Each wrapper is built fresh on every composition of a page, with id 0,
                        // default timing and the Waiting phase, so the cards are drawn in place
                        // without movement.
                        val cardState0 = BoardAnimations(
                            id = 0, timing = BoardAnimations.Timing(),
                            phase = BoardAnimations.AnimationPhase.Waiting,
                            card = card0
                        )
                        val cardState1 = BoardAnimations(
                            id = 0, timing = BoardAnimations.Timing(),
                            phase = BoardAnimations.AnimationPhase.Waiting,
                            card = card1
                        )
                        val cardState2 = BoardAnimations(
                            id = 0, timing = BoardAnimations.Timing(),
                            phase = BoardAnimations.AnimationPhase.Waiting,
                            card = card2
                        )
                        val cardState3 = BoardAnimations(
                            id = 0, timing = BoardAnimations.Timing(),
                            phase = BoardAnimations.AnimationPhase.Waiting,
                            card = card3
                        )

                        // The trick's four cards, each shifted towards its own side of the table
                        AnimatedCard(
                            app = App.instance, cardAnimation = cardState0, modifier = Modifier
                                .alpha(0.7f)
                                .offset(y = scaled(75).dp)
                        )
                        // The horizontal shifts use scaled(100), which is wider than the
                        // scaled(75) vertical shifts.
                        AnimatedCard(
                            app = App.instance, cardAnimation = cardState1, modifier = Modifier
                                .alpha(0.7f)
                                .offset(x = -scaled(100).dp)
                        )
                        AnimatedCard(
                            app = App.instance, cardAnimation = cardState2, modifier = Modifier
                                .alpha(0.7f)
                                .offset(y = -scaled(75).dp)
                        )
                        AnimatedCard(
                            app = App.instance, cardAnimation = cardState3, modifier = Modifier
                                .alpha(0.7f)
                                .offset(x = scaled(100).dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * This extension is private to this file and only renames tricks() for the pager code above.
 */
private val HeartsGame.roundHistory get() = tricks()
