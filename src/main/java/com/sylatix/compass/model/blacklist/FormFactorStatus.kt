/*
 * The states a blacklist response can report for a form factor.
 */
package com.sylatix.compass.model.blacklist

enum class FormFactorStatus{
    ACTIVE,
    BLACKLISTED,
    UNKNOWN,
    BLOCKED
}
