/*
 * Enumerates form factors; ValidateBiometricsProfile defaults to CARD and parcels it by name.
 */
package com.sylatix.compass.model.biometrictoken

enum class FormFactor {
    NONE,
    CARD,
    QR;
}
