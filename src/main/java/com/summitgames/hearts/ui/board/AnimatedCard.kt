package com.summitgames.hearts.ui.board

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import app.App
import board.BoardAnimations
import cards.CardMetrics
import model.Card

/**
 * One card, drawn where its animatables put it; modifier applies inside that move, so a tap lands on
 * the card. There is no card art: a face is a plain card with its label in the suit's colour, a
 * back one solid shape in the accent colour.
 */
@Composable
fun AnimatedCard(app: App, cardAnimation: BoardAnimations, modifier: Modifier = Modifier) {
    val motion = cardAnimation.motion
    val size = with(LocalDensity.current) { CardMetrics.cardSize().let { Pair(it.width.toDp(), it.height.toDp()) } }
    val shape = RoundedCornerShape(6.dp)
    val card = cardAnimation.card
    Box(
        modifier = Modifier
            .zIndex(cardAnimation.zIndex.toFloat())
            .graphicsLayer {
                translationX = motion.offset.value.x
                translationY = motion.offset.value.y - if (cardAnimation.isRaised()) CardMetrics.raiseOffset() else 0f
                rotationZ = motion.rotation.value
                scaleX = motion.scale.value
                scaleY = motion.scale.value
                alpha = motion.alpha.value * motion.progress.value
            }
            .then(modifier)
            .size(size.first, size.second)
            .background(if (!cardAnimation.isFaceUp) app.accentColor.value else if (cardAnimation.isDimmed) Color.LightGray else Color.White, shape)
    ) {
        if (cardAnimation.isFaceUp) {
            Text(
                text = card.label(),
                color = if (card.suit == Card.Suit.Heart || card.suit == Card.Suit.Diamond) Color.Red else Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.TopStart).padding(4.dp)
            )
        }
    }
}
