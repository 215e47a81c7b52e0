/*
 * Multiplies a design size by ScreenMetrics' scale, which is read again on every call.
 */
package app.dimens

import app.display.ScreenMetrics

/**
 * A design size in dp, grown or shrunk with the screen.
 */
fun scaled(value: Int): Float = value * ScreenMetrics.instance.scale

val Int.scaled: Float get() = scaled(this)
