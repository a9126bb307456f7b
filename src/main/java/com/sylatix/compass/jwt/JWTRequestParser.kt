/*
 * Verifies a signed request token with the key and rebuilds a JWTRequestModel from it. The JSON in
 * the "payload" claim becomes the typed payload, and the standard claims fill the other fields,
 * reversing JWTRequestModel.compact.
 */
package com.sylatix.compass.jwt

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.jsonwebtoken.Jwts
import java.security.Key

/**
 * Verifies signed request tokens with [key] and reads them back into a [JWTRequestModel].
 */
class JWTRequestParser constructor(val key: Key) {
    /**
     * Being inline and reified lets the anonymous TypeToken keep T's full generic type, so Gson
     * can rebuild payloads such as List<Foo>.
     */
    inline fun <reified T> deserialize(token: String): JWTRequestModel<T> {
        // parseClaimsJws throws on a bad signature, an unsigned token or a passed expiry.
        val claims = Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).body
        val gson = GsonBuilder().create()
        // A missing "payload" claim fails the cast to String.
        val payload = gson.fromJson<T>(claims?.get("payload") as String, object : TypeToken<T>() {}.type)
        return JWTRequestModel(
            payload = payload,
            iss = claims.issuer,
            aud = claims.audience,
            iat = claims.issuedAt,
            jti = claims.id,
            exp = claims.expiration
        )
    }
}
