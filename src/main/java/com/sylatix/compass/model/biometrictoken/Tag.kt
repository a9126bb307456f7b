/*
 * Enumerates request tags; UserBioTokenRequest parcels the chosen tag by its ordinal.
 */
package com.sylatix.compass.model.biometrictoken

enum class Tag {
    DA
}
