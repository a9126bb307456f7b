/*
 * Enumerates four authentication types, from NONE to BIO, with no attached behaviour.
 */
package com.sylatix.compass.model.biometrictoken

enum class AuthenticationType {
    NONE,
    CARD_PRESENT,
    PASSCODE,
    BIO;
}
