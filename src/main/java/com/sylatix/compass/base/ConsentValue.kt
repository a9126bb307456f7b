package com.sylatix.compass.base

/**
 * Consent values. Possible values
 *  [ConsentValue.ACCEPT], [ConsentValue.DECLINE]
 */
enum class ConsentValue {
    /**
     * DECLINE is declared first, so its ordinal is 0 and ACCEPT's is 1.
     */
    DECLINE, ACCEPT
}
