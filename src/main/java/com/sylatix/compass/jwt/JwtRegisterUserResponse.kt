/*
 * Builds a compact JWT from the standard claims plus program, device, match and biometric-match
 * claims, and signs it only when a key was supplied. Builder takes the mandatory claims in its
 * constructor and the optional ones through chained setters. build() copies all of them into this
 * object, and compact() serializes them. ParseBuilder carries a token and an optional key into
 * JwtRegisterUserResponseParser, which must be given the same key to read a signed token.
 */
package com.sylatix.compass.jwt

import com.google.gson.Gson
import com.sylatix.compass.model.biometric.BiometricMatchResult
import io.jsonwebtoken.Jwts
import java.security.Key
import java.util.Date

class JwtRegisterUserResponse private constructor(builder: Builder) {

    private val iss: String
    private val sub: String
    private val aud: String
    private val iat: Date
    private val exp: Date
    private val jti: String
    private val deviceId: String
    private val progId: String
    private val match: String?
    private val matchResult: List<BiometricMatchResult>?
    private var key: Key? = null

    init {
        this.iss = builder.iss
        this.sub = builder.sub
        this.aud = builder.aud
        this.iat = builder.iat
        this.exp = builder.exp
        this.jti = builder.jti
        this.deviceId = builder.deviceId
        this.progId = builder.progId
        this.match = builder.match
        this.matchResult = builder.matchResult
        this.key = builder.key
    }

    /**
     * The key is applied inside apply, so a null key leaves the token unsigned. The match-result
     * list is not a nested claim but a JSON string produced by Gson, which the parser's
     * getMatchResultClaim turns back into a list.
     */
    fun compact(): String {
        return Jwts.builder()
            .apply { key?.let { signWith(it) } }
            .setSubject(sub)
            .setIssuer(iss)
            .setIssuedAt(iat)
            .setId(jti)
            .setExpiration(exp)
            .setAudience(aud)
            .claim("progid", progId)
            .claim("deviceId", deviceId)
            .claim("match", match)
            .claim(
                "biometricMatchResult",
                Gson().toJson(matchResult)
            )
            .compact()
    }

    class Builder(
        val iss: String,
        val sub: String,
        val aud: String,
        val iat: Date,
        val exp: Date,
        val jti: String,
        val deviceId: String,
        val progId: String
    ) {

        var matchResult: List<BiometricMatchResult>? = null
        var match: String? = null
            private set
        var key: Key? = null

        fun build(): JwtRegisterUserResponse {
            return JwtRegisterUserResponse(this)
        }

        fun setMatch(match: String): Builder {
            this.match = match
            return this
        }

        fun setBiometricMatchResult(matchResult: List<BiometricMatchResult>?): Builder {
            this.matchResult = matchResult
            return this
        }

        /**
         * Passing null clears a key set earlier, so compact() then emits an unsigned token that
         * only the keyless parse path accepts.
         */
        fun signWith(key: Key?): Builder {
            this.key = key
            return this
        }
    }

    class ParseBuilder(val token: String) {
        var key: Key? = null

        fun build(): JwtRegisterUserResponseParser {
            return JwtRegisterUserResponseParser(this)
        }

        fun setSigningKey(key: Key): ParseBuilder {
            this.key = key
            return this
        }
    }


}
