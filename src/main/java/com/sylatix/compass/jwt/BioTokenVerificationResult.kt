/*
 * Holds the outcome of a token verification: the program identifier, a list of biometric match
 * results and an overall match flag. Gson reads all three from JSON by the annotated names.
 */
package com.sylatix.compass.jwt

import com.sylatix.compass.model.biometric.BiometricMatchResult
import com.google.gson.annotations.SerializedName

/**
 * Result of token verification
 */
data class BioTokenVerificationResult(
        @SerializedName("programId") val programGUID: String,
        @SerializedName("biometricMatchResult") val biometricMatchResult: List<BiometricMatchResult>,
        @SerializedName("match") val match: Boolean) {
    /**
     * Builds the string by concatenation and embeds the list through its own toString.
     */
    override fun toString(): String {
        return "{\"programId\":${programGUID}" +
                ", \"biometricMatchResult\":${biometricMatchResult}" +
                ",\"match\":${match}" +
                "}"
    }
}
