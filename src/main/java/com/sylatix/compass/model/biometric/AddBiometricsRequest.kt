/*
 * Holds a request to add biometrics: record, program and consent identifiers, the chosen
 * modalities, a form factor that defaults to CARD, and raw profile bytes. Equality and hashing are
 * written by hand so that two requests with equal bytes in separate arrays count as equal in sets
 * and maps.
 */
package com.sylatix.compass.model.biometric

import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality

data class AddBiometricsRequest @JvmOverloads constructor(
    val rId: String,
    val programGUID: String,
    val consentId: String,
    val modality: List<Modality> = emptyList(),
    val formFactor: FormFactor = FormFactor.CARD,
    val cpUserProfile: ByteArray = ByteArray(0),
) {
    // The profile bytes are compared by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AddBiometricsRequest

        if (rId != other.rId) return false
        if (programGUID != other.programGUID) return false
        if (consentId != other.consentId) return false
        if (modality != other.modality) return false
        if (formFactor != other.formFactor) return false
        if (!cpUserProfile.contentEquals(other.cpUserProfile)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rId.hashCode()
        result = 31 * result + programGUID.hashCode()
        result = 31 * result + consentId.hashCode()
        result = 31 * result + modality.hashCode()
        result = 31 * result + formFactor.hashCode()
        // contentHashCode pairs with contentEquals above, so requests that are equal also hash
        // alike.
        result = 31 * result + cpUserProfile.contentHashCode()
        return result
    }
}
