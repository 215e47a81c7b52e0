package com.summitgames.common.network.model

/**
 * Links an e-mail and password to the player. action: null links, or "retrieve", "override", "update".
 */
class LinkRequest(val email: String, val password: String, val action: String?)
