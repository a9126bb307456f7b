package com.sylatix.compass.base

/**
 * Status that indicates the outcome of an operation. Possible values
 *  [ResponseStatus.SUCCESS], [ResponseStatus.ERROR], [ResponseStatus.UNDEFINED]
 */
enum class ResponseStatus {
    /**
     * UNDEFINED is the BaseResponse default before any outcome is set.
     */
    SUCCESS, ERROR, UNDEFINED
}
