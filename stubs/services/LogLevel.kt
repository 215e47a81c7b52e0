package services

/**
 * The level of an analytics log line.
 */
enum class LogLevel {
    Normal
}
