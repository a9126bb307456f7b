/*
 * Kinds of key exchange; KeyExchangeRequest writes each kind to a Parcel as its ordinal, so the
 * order of constants matters.
 */
package com.sylatix.compass.model

enum class KeyExchange {
    PROGRAM_SPACE
}
