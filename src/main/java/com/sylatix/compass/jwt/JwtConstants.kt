/*
 * Holds claim names shared by the token builders and parsers. JWT_PAYLOAD is the key the response
 * model and parser read and write. The CLAIM_ names label the claims of the registration request
 * token.
 */
package com.sylatix.compass.jwt

object JwtConstants {
    const val JWT_PAYLOAD = "payload"

    const val BIOMETRIC_MATCH_RESULT = "biometricMatchResult"
    const val CLAIM_MATCH = "match"

    /**
     * Warning-level deprecation, so uses still compile but get flagged.
     */
    @Deprecated(
        message = "This field is deprecated and value for this field will always be null",
        level = DeprecationLevel.WARNING
    )
    const val CLAIM_FSCORE = "fScore"

    @Deprecated(
        message = "This field is deprecated and value for this field will always be null",
        level = DeprecationLevel.WARNING
    )
    const val CLAIM_SCONFIG = "sConfig"

    const val CLAIM_PROG_ID = "progid"
    const val CLAIM_CP_USER_PROFILE = "CpUserProfile"

    const val CLAIM_MODALITY_TYPE = "modty"
    const val CLAIM_FORM_FACTOR = "formfactor"
    const val CLAIM_BIOMETRIC_CONSENT_ID = "biometric_consentid"
    const val CLAIM_DEVICE_ID = "deviceId"
}
