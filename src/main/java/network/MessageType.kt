/*
 * Message kinds that PlayerRepository.send passes to the server and that PlayerRepository.receive
 * dispatches by kind.
 */
package network

/**
 * The kinds of message sent to the game server during a match.
 */
enum class MessageType {
    Play, Ready, Swap, End, Reaction
}
