/*
 * Reads response tokens. The signature and expiry are checked first, then the "payload" claim's
 * JSON is decoded into the given class. The standard claims replace every default of the
 * JWTResponseModel constructor.
 */
package com.sylatix.compass.jwt

import com.google.gson.GsonBuilder
import io.jsonwebtoken.Jwts
import java.security.Key

/**
 * Verifies signed response tokens with [key] and reads them back into a [JWTResponseModel].
 */
class JWTResponseParser constructor(val key: Key) {
    /**
     * A plain Class loses type arguments, so generic payloads decode into raw collections.
     */
    fun <T> parseToken(cls: Class<T>, token: String): JWTResponseModel<T> {
        val claims = Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).body
        val gson = GsonBuilder().create()
        // The cast fails when the payload claim is missing.
        val payload = gson.fromJson(claims?.get(JwtConstants.JWT_PAYLOAD) as String, cls)
        return JWTResponseModel(
            payload = payload,
            iss = claims.issuer,
            aud = claims.audience,
            iat = claims.issuedAt,
            jti = claims.id,
            exp = claims.expiration
        )
    }

    /**
     * Reified shortcut that passes T::class.java to the overload above.
     */
    inline fun <reified T : Any> parseToken(token: String) =
        parseToken(T::class.java, token)
}
