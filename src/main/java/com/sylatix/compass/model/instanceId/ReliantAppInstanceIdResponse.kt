package com.sylatix.compass.model.instanceId

import android.os.Parcelable
import com.sylatix.compass.model.ServerPublicKey
import com.sylatix.compass.model.sva.SVADataIntegrityKeyResponse
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes the three constructor properties in declared order, so sender and receiver need
 * matching definitions of this class.
 */
@Parcelize
/*
Response for Reliant app instance id request
1.reliantAppInstanceId: String
2. ServerPublicKey: public key of server
3.SVADataIntegrityKeyResponse: data integrity keys
 */
data class ReliantAppInstanceIdResponse(
    val reliantAppInstanceId:String,
    val serverPublicKey: ServerPublicKey,
    val svaDataIntegrityKeyResponse:SVADataIntegrityKeyResponse
):Parcelable
