/*
 * Builds the signed response token. Gson turns the payload into JSON, stored in the "payload"
 * claim next to issuer, audience, issued-at, id and expiry, and JWTResponseParser reverses this
 * with the same key. The default expiry sets the minute field to the current minute plus three,
 * which Calendar rolls over, so 10:58 becomes 11:01.
 */
package com.sylatix.compass.jwt

import com.google.gson.GsonBuilder
import io.jsonwebtoken.Jwts
import java.security.Key
import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * Response token model; by default issued now, with a random id, expiring three minutes later.
 */
data class JWTResponseModel<T> constructor(
    val payload: T,
    var iss: String,
    var aud: String,
    var iat: Date = Calendar.getInstance().time,
    var jti: String = UUID.randomUUID().toString(),
    var exp: Date = Calendar
        .getInstance()
        .apply { this[Calendar.MINUTE] = Calendar.getInstance()[Calendar.MINUTE] + 3 }
        .time
) {
    // A null payload becomes the JSON text "null".
    private fun serialize(): String {
        val gson = GsonBuilder().create()
        return gson.toJson(payload)
    }

    // jjwt picks the signature algorithm from the key's type and size.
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
