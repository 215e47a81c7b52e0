/*
 * Reads the animatables inside a graphics layer, so animation changes redraw the layer without
 * recomposing the card. Size, colour and label come from the state in BoardAnimations.
 */
package com.summitgames.hearts.ui.board

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import app.App
import board.BoardAnimations
import cards.CardMetrics
import model.Card

/**
 * One card, drawn where its animatables put it from the middle of its parent. modifier applies to
 * the whole parent inside that move, so an offset in it moves the card and a clip in it (the rewind
 * view's alpha) still holds the moved card; a tap on the card goes to onClick. There is no card art:
 * a face is a plain card with its label in the suit's colour, a back one solid shape in the accent
 * colour.
 */
@Composable
fun AnimatedCard(app: App, cardAnimation: BoardAnimations, modifier: Modifier = Modifier, onClick: (() -> Unit)? = null) {
    val motion = cardAnimation.motion
    // cardSize() is in pixels, so it is converted back to dp with the current density before
    // sizeScale shrinks it. At density 2, a 128 by 180 px card is 64 by 90 dp, and at scale 0.6 it
    // becomes 38.4 by 54 dp.
    val size = with(LocalDensity.current) { CardMetrics.cardSize().let { Pair(it.width.toDp() * cardAnimation.sizeScale, it.height.toDp() * cardAnimation.sizeScale) } }
    val shape = RoundedCornerShape(6.dp)
    val card = cardAnimation.card
    // The layer moves the whole parent-sized box, and wrapContentSize then centres the card inside
    // it. clickable comes after size, so only the card's own area takes taps. A face-down card is
    // filled with the accent colour; a face-up card is light grey when dimmed and white otherwise.
    Box(
        modifier = Modifier
            .zIndex(cardAnimation.zIndex.toFloat())
            .graphicsLayer {
                translationX = motion.offset.value.x
                // Subtracting moves the card up, so a playable card sits raiseOffset() pixels
                // above where its offset alone would put it.
                translationY = motion.offset.value.y - if (cardAnimation.isRaised()) CardMetrics.raiseOffset() else 0f
                rotationZ = motion.rotation.value
                scaleX = motion.scale.value
                scaleY = motion.scale.value
                // The two fades multiply: alpha 0.5 with progress 0.5 draws at 0.25.
                alpha = motion.alpha.value * motion.progress.value
            }
            .fillMaxSize()
            .then(modifier)
            .wrapContentSize()
            .size(size.first, size.second)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .background(if (!cardAnimation.isFaceUp) app.accentColor.value else if (cardAnimation.isDimmed) Color.LightGray else Color.White, shape)
    ) {
        if (cardAnimation.isFaceUp) {
            // The label is red for hearts and diamonds and black for other suits. A
            // three-character label shows its first two characters on one line and its last
            // character on the next.
            Text(
                // The rank above the suit: both show in the strip a fanned hand leaves of the card.
                text = buildAnnotatedString { withStyle(ParagraphStyle()) { append(card.label().dropLast(1)) }; append(card.label().takeLast(1)) },
                color = if (card.suit == Card.Suit.Heart || card.suit == Card.Suit.Diamond) Color.Red else Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.TopStart).padding(2.dp)
            )
        }
    }
}
