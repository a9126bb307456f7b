/*
 * Holds the inputs for a biometric capture. @Parcelize generates the parcel code from the
 * constructor properties. programId and biometricConsentId have no defaults, though
 * biometricConsentId may be null.
 */
package com.sylatix.compass.model.biometric

import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.Modality
import kotlinx.parcelize.Parcelize

@Parcelize
data class CaptureBiometricRequest(
        var reliantAppGuid: String? = null,
        var programId: String,
        var biometricConsentId: String?,
        val modality: List<Modality>? = null,
        val forcedModalityFlag: Boolean = false,
) : Parcelable
