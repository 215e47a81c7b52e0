/*
 * Computes each size in pixels from dp through DimensionRes on every call: a card is 64 by 90 dp,
 * raised by 12 dp, and shrunk to 0.6.
 */
package cards

import androidx.compose.ui.geometry.Size
import res.DimensionRes

/** Sizes of a card on the board, in pixels. */
class CardMetrics {
    companion object {
        fun cardSize() = Size(DimensionRes.dpToPx(64), DimensionRes.dpToPx(90))
        val size get() = cardSize()

        /** How far a raised card stands above the hand. */
        fun raiseOffset() = DimensionRes.dpToPx(12)

        /** The scale of a card shrunk on its way off the board. */
        fun shrunkScale() = 0.6f
    }
}
