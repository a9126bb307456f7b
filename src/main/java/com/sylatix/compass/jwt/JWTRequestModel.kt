package com.sylatix.compass.jwt

import com.google.gson.GsonBuilder
import io.jsonwebtoken.Jwts
import java.security.Key
import java.util.Date

data class JWTRequestModel<T>(
    val payload: T,
    var iss: String,
    var aud: String,
    var iat: Date,
    var jti: String,
    var exp: Date
) {
    private fun serialize(): String {
        val gson = GsonBuilder().create()
        return gson.toJson(payload)
    }

    /**
     * Signs this model with [key], putting the JSON form of the payload in the "payload" claim.
     */
    fun compact(key: Key): String =
        Jwts.builder()
            .signWith(key)
            .setIssuer(iss)
            .setIssuedAt(iat)
            .setId(jti)
            .claim("payload", this.serialize())
            .setExpiration(exp)
            .setAudience(aud)
            .compact()
}
