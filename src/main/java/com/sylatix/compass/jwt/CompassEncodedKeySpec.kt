package com.sylatix.compass.jwt

import android.util.Base64
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Helper class for encoding / decoding public keys
 */
internal object CompassEncodedKeySpec {
    const val ALGORITHM = "RSA"

    const val TAG = "CompassEncodedKeySpec"

    /**
     * Encode public key to string
     *
     * @param key public key parameter
     * @return Encoded Public Key
     */
    fun encodeToString(key: PublicKey?) : String? {
        return try {
            val keyFactory = KeyFactory.getInstance(ALGORITHM)
            // The X.509 form is the SubjectPublicKeyInfo encoding, the same form that getKey
            // parses back.
            val x509EncodedKeySpec = keyFactory.getKeySpec(key, X509EncodedKeySpec::class.java)
            // DEFAULT inserts line breaks, which the DEFAULT decode in getKey accepts.
            Base64.encodeToString(x509EncodedKeySpec.encoded, Base64.DEFAULT)
        } catch (ex : InvalidKeySpecException) {
            ex.message!!
            null
        } catch (ex : NoSuchAlgorithmException) {
            ex.message!!
            null
        }
    }

    /**
     * Get decoded public key
     *
     * @param key Encoded public key
     * @return PublicKey
     */
    fun getKey(key : String) : PublicKey? {
        return try {
            // Malformed Base64, a non-X.509 encoding or a non-RSA key all end in the catch and
            // yield null.
            val decodedKey: ByteArray = Base64.decode(key.toByteArray(), Base64.DEFAULT)
            val x509keySpec = X509EncodedKeySpec(decodedKey)
            val keyFactory: KeyFactory = KeyFactory.getInstance(ALGORITHM)
            keyFactory.generatePublic(x509keySpec)
        } catch (ex : Exception) {
            ex.message!!
            null
        }
    }
}
