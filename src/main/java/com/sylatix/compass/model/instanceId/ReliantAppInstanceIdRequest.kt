package com.sylatix.compass.model.instanceId

import android.os.Parcelable
import com.sylatix.compass.model.ClientPublicKey
import kotlinx.parcelize.Parcelize

/**
 * Parcelize serializes both constructor properties, so their types must be parcelable.
 */
@Parcelize
/*
Request for a reliant app instance id
1.reliantAppGuid: String
2. ClientPublicKey (Client public Key)
 */
data class ReliantAppInstanceIdRequest(
    val reliantAppGuid:String,
    val clientPublicKey: ClientPublicKey,
):Parcelable
