/*
 * Declares the fields shared by verification requests; bioToken is untyped and modality may be
 * null.
 */
package com.sylatix.compass.model.biometrictoken

interface VerificationBaseRequest {
    val bioToken: Any
    val programGUID: String
    val reliantAppGUID: String
    val modality: List<Modality>?

}
