/*
 * Declaration order fixes the ordinals and the order that values() returns.
 */
package wa

/**
 * Which timed step of the pass is on screen; the step that changes it first stops the other's timer.
 */
enum class DealPhase {
    None,
    SendCards,
    ReceivedCards
}
