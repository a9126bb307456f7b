/*
 * Builds a registration request token through a builder. Builder takes issuer, issued-at, id and
 * program id up front. Expiry, audience, key, modalities, form factor and profile bytes are
 * optional and set by chained calls. build copies the values into the request, whose compact
 * writes them as claims. ParseBuilder carries a token and an optional key into
 * JwtRegisterUserRequestParser, which checks the signature only when a key is set.
 */
package com.sylatix.compass.jwt

import com.google.gson.Gson
import com.sylatix.compass.jwt.JwtConstants.CLAIM_CP_USER_PROFILE
import com.sylatix.compass.jwt.JwtConstants.CLAIM_FORM_FACTOR
import com.sylatix.compass.jwt.JwtConstants.CLAIM_MODALITY_TYPE
import com.sylatix.compass.jwt.JwtConstants.CLAIM_PROG_ID
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import encoding.b64Url
import io.jsonwebtoken.Jwts
import java.security.Key
import java.util.Date

class JwtRegisterUserRequest private constructor(
    builder: Builder
) {
    private val iss = builder.iss
    private val aud = builder.aud
    private val iat = builder.iat
    private val exp = builder.exp
    private val jti = builder.jti
    private val progId = builder.progId
    /**
     * A null key makes compact emit an unsigned token.
     */
    private val key = builder.key
    private val modalities = builder.modalities
    private val formfactor = builder.formFactor
    private val cpUserProfile = builder.cpUserProfile

    /**
     * Modalities are stored as a JSON string. A null list becomes the text "null", which the
     * parser's getModalitiesClaim turns back into null. The parser reads the form factor back with
     * FormFactor.valueOf and uses NONE when the claim is absent.
     */
    fun compact(): String =
        Jwts.builder()
            .apply { key?.let { signWith(it) } }
            .setIssuer(iss)
            .setIssuedAt(iat)
            .setId(jti)
            .claim(CLAIM_PROG_ID, progId)
            .claim(CLAIM_MODALITY_TYPE, Gson().toJson(modalities))
            .claim(CLAIM_FORM_FACTOR, formfactor)
            .claim(CLAIM_CP_USER_PROFILE, cpUserProfile)
            .setExpiration(exp)
            .setAudience(aud)
            .compact()

    /**
     * The four constructor values are required. All other values start as null until a setter
     * runs.
     */
    class Builder(
        val iss: String,
        val iat: Date,
        val jti: String,
        val progId: String
    ) {
        var biometricConsentId: String? = null
            private set
        var exp: Date? = null
            private set
        var aud: String? = null
            private set
        // Unlike the other fields, key has a public setter, so it can be assigned directly as well
        // as through signWith.
        var key: Key? = null
        var modalities: List<Modality>? = null
            private set
        var formFactor: FormFactor? = null
            private set
        var cpUserProfile: String? = null
            private set

        @Deprecated(
            message = "This constructed is deprecated",
            replaceWith = ReplaceWith(
                "Builder(iss, iat, jti, progId)",
                "java.util.Date",
                "com.sylatix.compass.jwt.JwtRegisterUserRequest"
            ),
            level = DeprecationLevel.WARNING
        )
        // Delegates to the primary constructor, then records the consent id. This is the only way
        // to set it, since its setter is private.
        constructor(
            iss: String,
            iat: Date,
            jti: String,
            progId: String,
            biometricConsentId: String? = null
        ) : this(iss, iat, jti, progId) {
            this.biometricConsentId = biometricConsentId
        }

        fun exp(exp: Date): Builder {
            this.exp = exp
            return this
        }

        fun aud(aud: String): Builder {
            this.aud = aud
            return this
        }

        fun signWith(key: Key): Builder {
            this.key = key
            return this
        }

        // Each setter returns the same builder for chaining. Calling a setter again replaces the
        // earlier value.
        fun setModalities(
            modalities: List<Modality>
        ) = this.also { it.modalities = modalities }

        fun setFormFactor(
            formFactor: FormFactor
        ) = this.also { it.formFactor = formFactor }

        // The bytes are encoded once here with b64Url.toBase64Url. The parser turns the string
        // back into bytes with b64Url.toByteArray.
        fun setCpUserProfile(
            cpUserProfile: ByteArray
        ) = this.also { it.cpUserProfile = b64Url.toBase64Url(cpUserProfile) }

        // build reads the builder's current values once. Reassigning builder fields afterwards
        // leaves an already built request unchanged.
        fun build() = JwtRegisterUserRequest(this)
    }

    /**
     * Without a key, the parser reads the token as unsigned. jjwt then rejects a signed token.
     */
    class ParseBuilder(val token: String) {
        var key: Key? = null

        fun setSigningKey(key: Key) = this.also { it.key = key }

        /**
         * The parser keeps this ParseBuilder and reads its key on every call. A later
         * setSigningKey therefore still takes effect.
         */
        fun build(): JwtRegisterUserRequestParser = JwtRegisterUserRequestParser(this)
    }
}
