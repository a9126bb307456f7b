package com.sylatix.compass.model.one_api

import java.io.Serializable

/**
 * Class for Requests.
 * @param version (String) defaults to "1.0"
 * @param action (Int) Action ID to perform.
 * @param payload (String) data needed for the specified action.
 */
data class UnifiedRequest(
    val version: String = "1.0",
    val action: Int,
    val payload: String
): Serializable
