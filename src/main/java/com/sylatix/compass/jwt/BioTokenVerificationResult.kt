package com.sylatix.compass.jwt

import com.sylatix.compass.model.biometric.BiometricMatchResult
import com.google.gson.annotations.SerializedName as c_2

/**
 * Result of token verification
 */
data class BioTokenVerificationResult(
        @c_2("programId") val programGUID: String,
        @c_2("biometricMatchResult") val biometricMatchResult: List<BiometricMatchResult>,
        @c_2("match") val match: Boolean) {
    /**
     * Replaces the data-class default so the output uses the annotation keys; the match list
     * appears through its own toString.
     */
    override fun toString(): String {
        return "{\"programId\":${programGUID}" +
                ", \"biometricMatchResult\":${biometricMatchResult}" +
                ",\"match\":${match}" +
                "}"
    }
}
