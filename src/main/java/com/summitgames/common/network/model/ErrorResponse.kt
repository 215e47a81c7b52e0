/*
 * Wraps an ErrorInfo that holds a numeric internal code and a message.
 */
package com.summitgames.common.network.model

/**
 * An error answered by the game server.
 */
class ErrorResponse(val value: ErrorInfo)

class ErrorInfo(val internalCode: Int, val message: String)
