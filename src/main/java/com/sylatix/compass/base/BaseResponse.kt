package com.sylatix.compass.base

/**
 * Base response that contains status and message
 */
open class BaseResponse {

    /**
     * Stays UNDEFINED, with an empty message, until an outcome is assigned.
     */
    var responseStatus: ResponseStatus = ResponseStatus.UNDEFINED
    var message: String = ""
}
