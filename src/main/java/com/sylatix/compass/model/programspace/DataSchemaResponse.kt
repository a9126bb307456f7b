/*
 * Holds a data schema reply whose Parcelable code @Parcelize generates from the constructor
 * properties; every field is nullable except responseStatus, which starts as UNDEFINED.
 */
package com.sylatix.compass.model.programspace

import android.os.Parcelable
import com.sylatix.compass.base.ResponseStatus
import kotlinx.parcelize.Parcelize

@Parcelize
data class DataSchemaResponse(
    var schemaVersion: String? = null,
    var schemaName: String? = null,
    var schemaJson: String? = null,
    var schemaNote: String? = null,
    var programId: String? = null,
    var schemaConfig: SchemaConfigurations? = null,
    var responseStatus: ResponseStatus = ResponseStatus.UNDEFINED,
    var message: String? = null
) : Parcelable
