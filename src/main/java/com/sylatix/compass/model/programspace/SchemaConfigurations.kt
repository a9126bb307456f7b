package com.sylatix.compass.model.programspace

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Each property carries a SerializedName annotation repeating its own name; keep both equal when renaming.
 */
@Parcelize
data class SchemaConfigurations(
    @SerializedName("schemaVersion")
    val schemaVersion: String,
    @SerializedName("isProgramSpaceEnabled")
    val isProgramSpaceEnabled: Boolean,
    @SerializedName("isDataEncrypted")
    val isDataEncrypted: Boolean,
    @SerializedName("isDataIntegrityProtected")
    val isDataIntegrityProtected: Boolean,
    @SerializedName("isDataValidationRequired")
    val isDataValidationRequired: Boolean,
    @SerializedName("md5CheckSum")
    val md5CheckSum: String
) : Parcelable
