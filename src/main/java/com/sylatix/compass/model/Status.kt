/*
 * Outcome flag with exactly two values, SUCCESS and ERROR.
 */
package com.sylatix.compass.model

enum class Status {
    SUCCESS, ERROR
}
