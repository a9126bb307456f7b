package com.valtavik.kyazanga.utils

import android.util.Base64
import com.sylatix.compass.jwt.JwtRegisterUserRequest
import com.sylatix.compass.model.biometrictoken.FormFactor
import com.sylatix.compass.model.biometrictoken.Modality
import java.security.KeyFactory
import java.security.KeyPair
import java.security.MessageDigest
import java.security.PublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Date
import java.util.UUID

/**
 * Holds the app's key pair for the program space and the kernel's key from the key exchange, and
 * signs identification JWTs with the app's key.
 */
class BiometricKeyHelper {
    companion object {
        private var keyPair: KeyPair? = null
        private var kernelKey: PublicKey? = null

        /** Base64 X.509 public and PKCS#8 private RSA keys; the pair becomes the app's key. */
        fun loadKeyPair(encPublicKey: String, encPrivateKey: String): KeyPair {
            val factory = KeyFactory.getInstance("RSA")
            return KeyPair(
                factory.generatePublic(X509EncodedKeySpec(Base64.decode(encPublicKey, Base64.DEFAULT))),
                factory.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(encPrivateKey, Base64.DEFAULT)))
            ).also { keyPair = it }
        }

        /** The id the app's key goes by (a digest of it); null until a key pair is loaded. */
        fun getSessionToken(): String? = keyPair?.let {
            Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(it.public.encoded), Base64.NO_WRAP)
        }

        fun storeKernelKey(key: PublicKey) {
            kernelKey = key
        }

        fun getKernelKey(): PublicKey? = kernelKey

        fun createJwt(reliantGuid: String, programGuid: String, modalities: List<Modality>, formFactor: FormFactor): String =
            JwtRegisterUserRequest.Builder(reliantGuid, Date(), UUID.randomUUID().toString(), programGuid)
                .signWith(keyPair!!.private)
                .setModalities(modalities)
                .setFormFactor(formFactor)
                .build()
                .compact()
    }
}
