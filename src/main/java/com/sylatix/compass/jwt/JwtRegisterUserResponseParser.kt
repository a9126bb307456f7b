/*
 * Reads back tokens made by JwtRegisterUserResponse.compact(). With no key on the ParseBuilder it
 * accepts only unsigned tokens, and with a key it verifies the signature and accepts only signed
 * ones. claims() and header() each parse the token anew, so every call repeats verification and
 * throws on a bad or expired token.
 */
package com.sylatix.compass.jwt

import com.google.gson.Gson
import com.sylatix.compass.model.biometric.BiometricMatchResult
import io.jsonwebtoken.Claims
import io.jsonwebtoken.Header
import io.jsonwebtoken.Jwts

class JwtRegisterUserResponseParser(var parseBuilder: JwtRegisterUserResponse.ParseBuilder) {

    fun claims(): Claims {
        val jws = if (parseBuilder.key == null) {
            Jwts.parserBuilder()
                .build()
                .parseClaimsJwt(parseBuilder.token)
        } else {
            Jwts.parserBuilder()
                .setSigningKey(parseBuilder.key)
                .build()
                .parseClaimsJws(parseBuilder.token)
        }
        return jws.body
    }

    /**
     * Any parse failure yields null. This includes the JSON string null: fromJson then returns
     * null, and asList throws inside the try.
     */
    fun getMatchResultClaim(matchResultJson: String): List<BiometricMatchResult>? {
        try {
            return Gson().fromJson(matchResultJson, Array<BiometricMatchResult>::class.java).asList()
        } catch (e: Exception) {
            return null
        }
    }

    fun header(): Header<*> {
            val parser = if (parseBuilder.key == null) {
                Jwts.parserBuilder()
            } else {
                Jwts.parserBuilder()
                    .setSigningKey(parseBuilder.key)
            }
            // A signing key means the token is signed and has to be parsed as a JWS
            return if (parseBuilder.key == null) {
                parser.build().parseClaimsJwt(parseBuilder.token).header
            } else {
                parser.build().parseClaimsJws(parseBuilder.token).header
            }
    }
}
