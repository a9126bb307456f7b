/*
 * Keeps one RSA key pair and the kernel's public key per process, and uses the pair to name and
 * sign requests. loadKeyPair decodes and stores the pair. getSessionToken hashes its public half
 * and createJwt signs with its private half, so both need loadKeyPair to have run first: before
 * then getSessionToken returns null and createJwt throws. storeKernelKey and getKernelKey only
 * hold the kernel key for readers such as SharedSpaceApi.validate, which needs it stored before it
 * checks a reply.
 */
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
        /** The app's RSA key pair for the program space (base64 X.509 public, PKCS#8 private). */
        const val APP_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0bDxYtElZE0aaxbsgOnhjGScVj/Eq8fCUz5n168hIVmvCSIZolf+1tcA2fmdCHLxyppXL7kQ7vDImRxHTBsSoIMU2M2M50wwDyA16t1ikGwTxUX2N5qpW9AcrCH8DyJlqA2xV1hvTQD0t5+L7XrvUKaQLTGvAKS3e1xoB+KCd+7CKJRwtcfIgn1SQ2LxbQ1j+XX5gU52r2vzNUyK8HMgBXBNVGyW0agK8y9bA5A4EBwhmmMFqEOGjzEsVIorFvjfAPxR09pUiqzl93oRiAccLXj/3M8LNKkc4kY0dvWmaSjjU3ikM6WN+BFsEXMrisSNZnr3gWLbdc57YFJo1WNgzwIDAQAB"
        const val APP_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDRsPFi0SVkTRprFuyA6eGMZJxWP8Srx2EOSwqDmkHyIz4STmrrG/8V8uBO+S1NzqXAofwnpSTx7MlQMSyXDpHdzaEWwLyqNLARXGPw4VFQrVVVVgD4vbtv0YauLrgYEpHiCzRJHR0GGTM6v8lfqt9GbdKwLi5SqPq4IAeL4gU45gPjfEP8a0uIbAJWHeZdJZT8ipdDJpvkv/S6QDlnixDFaL5WmBrAyKjnZ6fCoQdSJIGvPnJqF4gBIBvWomsO+E4T/YIX3tGHbRV1jbVRAlxmhL/oqap2kWtyVlB37dBnNVTIvZWkzC52HQbHtnvUxX7kleeCLbr7qnhiLrdXG8WHWcHBDRLBzaIZITQmW80oO+mVmTJUaIdJI8SYvblmQgS1m94Cbi5tCXHo1B3o2ay3LiLJ2Y7jn8QPczCFApEHE/q3UBR3q/bDhkgdWDOGFswlQebaNo3l1lhAQcnkkMjm1NlCdYkDUlmMtD8/uGfpaq0iAWDyfM58r9W3Xg4fsrac0G9azFbCdBgKezbOlxMJ12npead8jBwKY4k01tSdqeXyv7ikTuWfJtjE2jJcGNb9bS9S39B8UYvpfCL/uDW84FdPAbtZXAXNK0YoFGkjBR1cWFPAmzrnvQBpRNiFuut2RD3uZmvI91iysVHupnUG5wE5t2XVFmR0Xx5UaF1+Fh9nFByrCgViLUAXuVEpzVALf95toyA3F9zW9KpUmkv0nIeUqQg0ZNwawgZInLs0PGvFDsb+KjmvnZVD6hkBiJxToE5rYhRp14OHAbn6piHMA8iqWF+VXwjHgYh17fEk4FKm9zLtWs5IHn4G2hXtWfHTB6qajdbONSiFWoGJJDvD8ObFGR29juvzhJjOktMFpFYh2pmsfSR1CgrYK/q+nj4t3umUPsVXQ8kWGFLBbFaTOJCqZNKOF039AIajC5+OHMsamsdIS1ClpL7oIPPSI4obCR2P4jUyqX5Zx4Qo/fLNgXMhZGof/deDc/zCmIY/WBYqp4YMNOgI6dQMSDXfjVMKTjWmKrAZGor3lkhXAh+ckDXBvPWN1jp/M8Xt7ce+A0NOzHPmYuw20N0ws18gIctl2H2uQ5shh4guTiortBT0TiW1/sMpVMFdxLlfzirCWI8ySiPmkW7WuN/Ra5NR9LL0l76fUT8vbyNK2aqUlvTsGMo4B+4MuXmpUdf7o9MewmPAWgKal5AgpBV0LekyZRculSk6EjEOZLT5h7xjNNfrqZHW7ArcWBhYtR8VF9NeZZi1wTambH13xAWpJROTTQSCuxVC6JNagrlhhbUeIUCwM6N2yeXOg0TmEiteP19deFt7H/gTIhHBCqFxH6p4N5TIbaHb75qk9NAi8bolADimczyjgGw6zyei/Pv1zigC2Sgk65WTtxdZUqQZU327G9xOd/LNq8XhJolGgR+gLv4THlHdQxcLsHutPOuPIELtP/kPjvvR40YBwqkDUbog56XjxZABibJXlLrNrCrOiDNwYb/YX9d3joRj7hTK4HD/nzam798XtrKG4YgG4JiaD9W8OSFYjDzmoh3WEhVTsWWD1u7dCTXcq1l0fvl="

        /**
         * Null until loadKeyPair succeeds; each later successful load replaces it for every
         * caller.
         */
        private var keyPair: KeyPair? = null
        /**
         * Null until storeKernelKey runs; getKernelKey hands it out as it is.
         */
        private var kernelKey: PublicKey? = null

        /** Base64 X.509 public and PKCS#8 private RSA keys; the pair becomes the app's key. */
        fun loadKeyPair(encPublicKey: String, encPrivateKey: String): KeyPair {
            // Each key string is Base64-decoded and then parsed as its DER structure; malformed
            // Base64 or key bytes make the call throw.
            val factory = KeyFactory.getInstance("RSA")
            // The pair is stored only after both halves parse, so a failing call leaves any
            // earlier pair in place; nothing checks that the two halves belong together.
            return KeyPair(
                factory.generatePublic(X509EncodedKeySpec(Base64.decode(encPublicKey, Base64.DEFAULT))),
                factory.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(encPrivateKey, Base64.DEFAULT)))
            ).also { keyPair = it }
        }

        /** The id the app's key goes by (a digest of it); null until a key pair is loaded. */
        fun getSessionToken(): String? = keyPair?.let {
            // SHA-256 of the X.509 encoding gives 32 bytes, which NO_WRAP Base64 turns into 44
            // characters with one padding sign and no line break; the same pair always yields the
            // same id.
            Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(it.public.encoded), Base64.NO_WRAP)
        }

        fun storeKernelKey(key: PublicKey) {
            // Overwrites any earlier kernel key.
            kernelKey = key
        }

        fun getKernelKey(): PublicKey? = kernelKey

        /**
         * Each token gets the current time and a fresh random UUID as its id, so two calls give
         * different tokens; unlike CompassHelper.generateUserIdentificationJWT it sets no expiry
         * or audience. keyPair!! throws NullPointerException when no pair has been loaded.
         */
        fun createJwt(reliantGuid: String, programGuid: String, modalities: List<Modality>, formFactor: FormFactor): String =
            JwtRegisterUserRequest.Builder(reliantGuid, Date(), UUID.randomUUID().toString(), programGuid)
                .signWith(keyPair!!.private)
                .setModalities(modalities)
                .setFormFactor(formFactor)
                .build()
                .compact()
    }
}
