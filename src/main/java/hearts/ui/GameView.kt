/*
 * Draws the game screen: a full-size table box holding four player seats when the game has at
 * least four players, the finish-deal overlay, at most one side panel, corner controls and fading
 * overlay layers, plus a leave-game dialog. Nearly every layer reads a mutable state flag on
 * GameViewModel, so setting that flag from anywhere shows or hides the layer on the next
 * recomposition. Game data, mode and navigation come from the AppState singleton, while sessions,
 * ads, sound and screen tracking come from their own singletons. Entering the screen tracks it and
 * resets the view model; leaving it clears the replay and resets the table.
 */
package hearts.ui

import app.afk.AFKView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.App
import board.FinishDealOverlay
import finishdeal.FinishDealAction
import com.summitgames.hearts.R
import info.InfoPanel
import ai.GamePlayer
import prompt.ContinuePrompt
import reactions.ReactionPicker
import rewind.RewindView
import rules.RulesPanel
import services.AdManager
import services.MatchSession
import services.ScreenTracker
import services.SoundManager
import game.AppState
import game.GameMode
import app.dimens.scaled
import hearts.ui.GameComposableSingletons.gameScoreContent as GameScoreContent
import hearts.ui.GameComposableSingletons.endGameScoreContent as EndGameScoreContent
import hearts.ui.GameComposableSingletons.yesButtonContent as YesButtonContent
import hearts.ui.GameComposableSingletons.noButtonContent as NoButtonContent
import hearts.ui.GameComposableSingletons.leaveGameContent as LeaveDialogText

@Composable
fun GameView(
    appViewModel: App,
    gameViewModel: GameViewModel = viewModel(),
    gameBoardViewModel: GameBoardViewModel = viewModel()
) {
    // One scaled size shared by the logo, the continue prompt and the rewind button, so the corner
    // controls stay the same size.
    val cornerControlSize = scaled(35).dp
    // The key true never changes, so this runs once when GameView enters composition and not on
    // each recomposition.
    LaunchedEffect (true) {
        ScreenTracker.track("game_view", "GameView")
        // Both view models are attached by now, so the board can take the dealt hands.
        gameViewModel.reset()
    }

    // With a constant key, onDispose runs only when GameView leaves composition, clearing the
    // replay first and then the table state.
    DisposableEffect (true) {
        onDispose {
            AppState.get().setReplay(null)
            gameViewModel.resetTable()
        }
    }
    // Children of the box stack in call order, so each later layer is drawn over the earlier ones
    // and the AFK view ends up on top of the table layers.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // The table: one plain colour under everything, on which the white texts read.
        Spacer(Modifier.fillMaxSize().background(Color(0xFF1B4F72)))
        // Dp.value gives plain dp numbers, so the seat arithmetic below works in dp and converts
        // back with .dp.
        val width = maxWidth.value
        val height = maxHeight.value
        // With fewer than four players no seat is drawn, and players after the fourth are never
        // shown.
        when (AppState.get().getGame().getPlayers().size >= 4) {
            true -> {
                var player1 = AppState.get().getGame().getPlayers()[0] as GamePlayer
                var player2 = AppState.get().getGame().getPlayers()[1] as GamePlayer
                var player3 = AppState.get().getGame().getPlayers()[2] as GamePlayer
                var player4 = AppState.get().getGame().getPlayers()[3] as GamePlayer

                val seatWidth = GameViewModel.SEAT_SIZE.width
                val seatHeight = GameViewModel.SEAT_SIZE.height
                // Every seat is aligned to the centre, so offsets count from the middle. With
                // width 800, seatWidth 100 and spacing 10, x = -400 + 50 + 10 = -340, which puts
                // the left edge 10 dp from the screen edge.
                val halfWidth = width / 2
                // Vertical offsets follow the same rule: with height 600, seatHeight 100 and
                // spacing 10, y = 300 - 50 - 10 = 240, so the first seat's bottom edge sits 10 dp
                // above the screen bottom.
                val halfHeight = height / 2

                // Seats are placed relative to the centre of the table
                PlayerSeat(
                    appViewModel,
                    gameViewModel,
                    player1,
                    Modifier.align(Alignment.Center)
                        .size(seatWidth.dp, seatHeight.dp)
                        .offset(x = (-halfWidth + seatWidth / 2 + GameViewModel.SEAT_MARGIN).dp)
                        .offset(y = (halfHeight - seatHeight / 2 - GameViewModel.SEAT_MARGIN).dp)
                )

                // Same x as the first seat; y = -(0.65 * height - halfHeight) = -0.15 * height, so
                // with height 600 the seat centre is 90 dp above the middle.
                PlayerSeat(
                    appViewModel,
                    gameViewModel,
                    player2,
                    Modifier.align(Alignment.Center)
                        .size(seatWidth.dp, seatHeight.dp)
                        .offset(x = (-halfWidth + seatWidth / 2 + GameViewModel.SEAT_MARGIN).dp)
                        .offset(y = -(0.65 * height - halfHeight).dp)
                )

                // x = 0.2 * width and y = -0.28 * height from the centre; with 800 by 600 that is
                // 160 dp right and 168 dp up.
                PlayerSeat(
                    appViewModel,
                    gameViewModel,
                    player3,
                    Modifier.align(Alignment.Center)
                        .size(seatWidth.dp, seatHeight.dp)
                        .offset(x = (width * 0.7 - halfWidth).dp)
                        .offset(y = -(height * 0.78 - halfHeight).dp)
                )

                // No y offset keeps this seat vertically centred; with width 800, seatWidth 100
                // and spacing 10, x = 400 - 50 - 15 = 335, leaving its right edge 15 dp from the
                // screen edge.
                PlayerSeat(
                    appViewModel,
                    gameViewModel,
                    player4,
                    Modifier.align(Alignment.Center)
                        .size(seatWidth.dp, seatHeight.dp)
                        .offset(x = (halfWidth - seatWidth / 2 - GameViewModel.SEAT_MARGIN * 1.5).dp)
                )
            }
            else -> Unit
        }
        FinishDealOverlay(appViewModel, gameBoardViewModel, FinishDealAction())

        // Only the first true branch shows, so rules win over the pass panel, and it wins over a
        // pending prompt.
        when {
            // Each panel gets the same -scaled(5) value as an Int; with no else branch, nothing is
            // drawn when all three conditions are false.
            gameViewModel.showingRules.value ->
                RulesPanel(appViewModel, gameViewModel, -scaled(5).toInt())

            gameViewModel.passPanelVisible.value ->
                PassPanel(appViewModel, gameViewModel, -scaled(5).toInt())

            gameViewModel.pendingPrompt.value != null ->
                InfoPanel(appViewModel, gameViewModel, -scaled(5).toInt())

        }

        // Without an align modifier the logo sits at the box's top-start corner, shifted right and
        // down by the scaled offsets.
        Image(
            painter = painterResource(R.drawable.logo),
            contentDescription = null,
            modifier = Modifier.size(cornerControlSize, cornerControlSize)
                .offset(scaled(25).dp, scaled(15).dp)
                .clickable {
                    // The click sound plays before either branch, so it is heard whether the
                    // dialog opens or the screen navigates away.
                    SoundManager.get().playClick()
                    if (AppState.get().getMode().isCompetitive()) {
                        // In competitive modes leaving needs confirmation through the dialog
                        // below; other modes go straight back to the game's lobby.
                        gameViewModel.dialogVisible.value = true
                    } else {
                        AppState.get().navigate(AppState.get().getGame().getLobby())
                    }
                }
        )

        // The prompt is anchored bottom-end and pulled left and up by the negative offsets, and
        // exists only in competitive modes.
        if (AppState.get().getMode().isCompetitive()) {
            ContinuePrompt(
                gameViewModel,
                Modifier.size(cornerControlSize, cornerControlSize)
                    .align(Alignment.BottomEnd)
                    .offset(-scaled(50).dp, -scaled(90).dp)
            )
        }

        // The rewind button fades in and out with isInteractive, top-end, with the negative x
        // offset moving it left of the right edge.
        AnimatedVisibility(
            visible = gameViewModel.isInteractive.value,
            modifier = Modifier.size(cornerControlSize, cornerControlSize)
                .align(Alignment.TopEnd)
                .offset(-scaled(70).dp, scaled(15).dp),
            enter = fadeIn(),
            exit = fadeOut(),
            content = {
                Image(
                    painter = painterResource(R.drawable.disabled),
                    contentDescription = null,
                    modifier = Modifier.size(cornerControlSize, cornerControlSize).clickable {
                        // Setting rewindVisible shows the RewindView layer further down.
                        gameViewModel.rewindVisible.value = true
                    }
                )
            }
        )

        // No modifier is given, so the picker takes the box's default top-start alignment.
        AnimatedVisibility(
            visible = gameViewModel.reactionsVisible.value,
            enter = fadeIn(),
            exit = fadeOut(),
            content = {
                ReactionPicker(appViewModel, gameViewModel)
            }
        )

        // The score layers use ready-made composable lambdas from GameComposableSingletons instead
        // of inline content.
        AnimatedVisibility(
            visible = gameViewModel.scoreboardVisible.value,
            enter = fadeIn(),
            exit = fadeOut(),
            content = GameScoreContent
        )

        AnimatedVisibility(
            visible = gameViewModel.matchResultVisible.value,
            enter = fadeIn(),
            exit = fadeOut(),
            content = EndGameScoreContent
        )

        AnimatedVisibility(
            visible = gameViewModel.rewindVisible.value,
            enter = fadeIn(),
            exit = fadeOut(),
            content = {
                RewindView(gameViewModel)
            }
        )

        AnimatedVisibility(
            visible = gameViewModel.isAfk.value,
            enter = fadeIn(),
            exit = fadeOut(),
            content = {
                AFKView(appViewModel, gameViewModel)
            }
        )

        // Every way out of the dialog, dismiss, yes or no, sets dialogVisible to false, so the
        // dialog closes before any navigation or ad.
        when (gameViewModel.dialogVisible.value) {
            true -> {
                AlertDialog(
                    onDismissRequest = {
                        gameViewModel.dialogVisible.value = false
                    },
                    confirmButton = {
                        Button(
                            onClick = {
                                gameViewModel.dialogVisible.value = false
                                if (AppState.get().getMode() != GameMode.Multiplayer &&
                                    AppState.get().getMode() != GameMode.Tournament
                                ) {
                                    // Only Friendly clears session state in this branch; other
                                    // non-online modes leave MatchSession untouched.
                                    if (AppState.get().getMode() == GameMode.Friendly) {
                                        MatchSession.get().setFriendlyMatch(null)
                                        MatchSession.get().setFriendlyListener(null)
                                    }
                                } else {
                                    // Reached for Multiplayer and Tournament, clearing both the
                                    // online match and its listener.
                                    MatchSession.get().setOnlineMatch(null)
                                    MatchSession.get().setOnlineListener(null)
                                }
                                if (!AdManager.get().isAdFree() &&
                                    AdManager.get().isInterstitialReady() &&
                                    AppState.get().getMode().isCompetitive()
                                ) {
                                    // On the ad path this handler does not navigate; navigation
                                    // here happens only when no ad is shown, for example in
                                    // ad-free play or when no interstitial is ready.
                                    AdManager.get().showInterstitial()
                                } else {
                                    AppState.get().navigate(AppState.get().getGame().getLobby())
                                }
                            },
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = appViewModel.accentColor.value
                            ),
                            content = YesButtonContent
                        )
                    },
                    dismissButton = {
                        Button(
                            onClick = {
                                gameViewModel.dialogVisible.value = false
                            },
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = appViewModel.accentColor.value
                            ),
                            content = NoButtonContent
                        )
                    },
                    text = LeaveDialogText
                )
            }
            else -> Unit
        }
    }
}

/**
 * Every competitive check in this file goes through this private extension, so competitive means
 * exactly the modes for which isOnline() returns true.
 */
private fun GameMode.isCompetitive() = isOnline()
