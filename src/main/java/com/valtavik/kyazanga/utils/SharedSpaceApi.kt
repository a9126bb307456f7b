/*
 * Talks to the kernel for one app and program. exchangeKey hands over a public key. The first
 * validate verifies a signed program-space reply and reads its data as CardHolderData; the second
 * checks JSON against the program's schema. Both validate overloads return failures as values
 * instead of throwing.
 */
package com.valtavik.kyazanga.utils

import com.google.gson.Gson
import com.sylatix.compass.base.ResponseStatus
import com.sylatix.compass.jwt.JWTResponseParser
import com.sylatix.compass.kernel.client.service.KernelServiceConsumer
import com.sylatix.compass.model.KeyExchange
import com.sylatix.compass.model.KeyExchangeRequest
import com.sylatix.compass.model.KeyExchangeResponse
import com.sylatix.compass.model.programspace.DataSchemaRequest
import com.sylatix.compass.model.programspace.ReadProgramSpaceDataResponse
import com.sylatix.compass.model.programspace.TokenData
import org.json.JSONObject
import java.security.PublicKey

sealed class SchemaResult {
    object Valid : SchemaResult()
    class Invalid(val reason: String?) : SchemaResult()
}

/** The card's program space for one program: key exchange, reading back and schema checks. */
class SharedSpaceApi(
    private val kernelService: KernelServiceConsumer,
    private val reliantAppGuid: String,
    private val programGuid: String
) {
    /**
     * Returns the kernel's reply unchanged; validate(response) reads the kernel key from
     * BiometricKeyHelper, so that key must be stored there before a reply is checked.
     */
    fun exchangeKey(token: String, publicKey: PublicKey): KeyExchangeResponse =
        kernelService.exchangeKeys(KeyExchangeRequest(reliantAppGuid, token, publicKey, KeyExchange.PROGRAM_SPACE))

    /** Checks the kernel's signature (with the key stored after the exchange) and reads the card holder. */
    suspend fun validate(response: ReadProgramSpaceDataResponse): SharedSpaceValidationDecryptionResponse = try {
        // With no stored kernel key the !! throws, and the catch turns that into an Error like any
        // failed signature or parse.
        val token = JWTResponseParser(BiometricKeyHelper.getKernelKey()!!).parseToken(TokenData::class.java, response.jwt)
        SharedSpaceValidationDecryptionResponse.Success(Gson().fromJson(token.payload.data, CardHolderData::class.java))
    } catch (e: Exception) {
        SharedSpaceValidationDecryptionResponse.Error(e.message)
    }

    /** Checks program-space data (JSON) against the program's data schema: its required fields. */
    suspend fun validate(data: String): SchemaResult {
        val schema = kernelService.getDataSchema(DataSchemaRequest(programGuid, reliantAppGuid))
        if (schema.responseStatus != ResponseStatus.SUCCESS) return SchemaResult.Invalid(schema.message)
        return try {
            val json = JSONObject(data)
            // A schema without a required array yields no required fields, so any JSON object
            // passes; a null schemaJson throws and becomes Invalid.
            val required = JSONObject(schema.schemaJson!!).optJSONArray("required")
            // Only top-level keys count: with required [firstName, age] and data {"firstName":"A"}
            // the result is Invalid("missing: [age]").
            val missing = (0 until (required?.length() ?: 0)).map { required!!.getString(it) }.filter { !json.has(it) }
            if (missing.isEmpty()) SchemaResult.Valid else SchemaResult.Invalid("missing: $missing")
        } catch (e: Exception) {
            SchemaResult.Invalid(e.message)
        }
    }
}
