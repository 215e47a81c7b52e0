/*
 * Lists the kinds an event or a pending player action can be.
 */
package engine

/**
 * What an event or a pending player action is.
 */
enum class ActionType {
    None,
    DealReady,
    Swap,
    CardSent,
    ExchangeAnimDone,
    Play,
    PlayDone,
    Ready,
    PlayerReady,
    SimpleTap
}
