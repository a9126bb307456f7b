/*
 * Round-trips the SDK's JWT builders, parsers and key encoding under Robolectric. It covers a
 * signed registration request with its custom claims, unsigned request and response tokens, and an
 * RSA public key passed through its string form.
 */
package com.sylatix.compass.jwt

import com.sylatix.compass.model.biometrictoken.Modality
import io.jsonwebtoken.security.Keys
import io.jsonwebtoken.SignatureAlgorithm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class JwtAndKeyTest {

    @Test
    fun signedRegistrationJwtReadsBackWithTheSameKey() {
        // A symmetric HS256 key, so the one key both signs and verifies.
        val key = Keys.secretKeyFor(SignatureAlgorithm.HS256)
        // The negative byte checks that the full byte range survives the claim's encoding.
        val profile = byteArrayOf(1, 2, 3, -1)
        val token = JwtRegisterUserRequest.Builder("app", Date(), "jti-1", "program-7")
            .signWith(key)
            .setModalities(listOf(Modality.FACE))
            .setCpUserProfile(profile)
            .build()
            .compact()

        val parser = JwtRegisterUserRequest.ParseBuilder(token).setSigningKey(key).build()
        val claims = parser.claims()
        assertEquals("program-7", claims[JwtConstants.CLAIM_PROG_ID])
        assertArrayEquals(profile, parser.getCpUserProfileClaim(claims))
        // The modality claim is stored as a string and decoded back to the list.
        assertEquals(listOf(Modality.FACE), parser.getModalitiesClaim(claims[JwtConstants.CLAIM_MODALITY_TYPE] as String))
        assertEquals("HS256", parser.header()["alg"]) // a signed token: header() must verify it, not reject it
    }

    @Test
    fun unsignedJwtsCompactAndReadBack() { // built without signWith, read by the parsers' key-less branch
        // The expiry is a minute ahead so that claims() does not reject the token as expired.
        val response = JwtRegisterUserResponse.Builder("kernel", "RID-0001", "app", Date(), Date(Date().time + 60_000),
            "jti-2", "CDN-0001", "program-7").build().compact()
        assertEquals("RID-0001", JwtRegisterUserResponse.ParseBuilder(response).build().claims().subject)
        val request = JwtRegisterUserRequest.Builder("app", Date(), "jti-1", "program-7").build().compact()
        assertEquals("program-7", JwtRegisterUserRequest.ParseBuilder(request).build().claims()[JwtConstants.CLAIM_PROG_ID])
    }

    @Test
    fun rsaPublicKeyEncodesAndDecodes() {
        val key = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public
        // A key rebuilt from its encoded string must equal the generated one.
        assertEquals(key, CompassEncodedKeySpec.getKey(CompassEncodedKeySpec.encodeToString(key)!!))
    }
}
