package com.sylatix.compass.jwt

import com.google.gson.Gson
import com.sylatix.compass.jwt.JwtRegisterUserRequest.ParseBuilder
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import encoding.b64Url
import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jwts

class JwtRegisterUserRequestParser(private var parseBuilder: ParseBuilder) {

    /**
     * This can be used to get header values.
     *
     * @return a map of the header parameters
     */
    fun header() =
        (
            if (parseBuilder.key == null) Jwts.parserBuilder().build().parseClaimsJwt(parseBuilder.token)
            else Jwts.parserBuilder().setSigningKey(parseBuilder.key).build().parseClaimsJws(parseBuilder.token)
            )
            .header

    /**
     * This can be used to get the claims; the token is verified when a signing key is set.
     */
    fun claims(): Claims =
        (
            if (parseBuilder.key == null) Jwts.parserBuilder().build().parseClaimsJwt(parseBuilder.token)
            else Jwts.parserBuilder().setSigningKey(parseBuilder.key).build().parseClaimsJws(parseBuilder.token)
            ).body

    fun getCpUserProfileClaim(claims: Claims): ByteArray? =
        claims
            .takeIf {
                it.contains(JwtConstants.CLAIM_CP_USER_PROFILE)
            }?.let {
                b64Url.toByteArray(claims[JwtConstants.CLAIM_CP_USER_PROFILE] as String)
            }

    fun getFormFactorClaim(claims: Claims): FormFactor =
        claims
            .takeIf {
                it.contains(JwtConstants.CLAIM_FORM_FACTOR)
            }?.let {
                FormFactor.valueOf(claims[JwtConstants.CLAIM_FORM_FACTOR] as String)
            } ?: FormFactor.NONE

    /**
     * Reads a JSON array of modalities; returns null when it cannot be parsed.
     */
    fun getModalitiesClaim(modalitiesJson: String?) =
        try {
            Gson().fromJson(modalitiesJson, Array<Modality>::class.java).toList()
        } catch (ignore: Exception) {
            null
        }
}
