package com.sylatix.compass.model.one_api

import java.io.Serializable

/**
 * Class for Responses.
 * @param action (Int) Action ID.
 * @param payload (Any) data of the response.
 */
data class UnifiedResponse(
    val action: Int,
    val payload: Any
): Serializable
