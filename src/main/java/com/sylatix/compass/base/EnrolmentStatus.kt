package com.sylatix.compass.base

/**
 * Parameter that indicates if the user is to be registered from scratch or used, Possible values
 *  [EnrolmentStatus.NEW], [EnrolmentStatus.EXISTING]
 */
enum class EnrolmentStatus {
    // this flag is referring to a new user
    NEW,
    // this flag is referring to existing user
    EXISTING
}
