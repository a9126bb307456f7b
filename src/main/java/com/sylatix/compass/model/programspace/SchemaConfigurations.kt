package com.sylatix.compass.model.programspace

import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c_2
import kotlinx.parcelize.Parcelize

/**
 * Each property carries a c_2 annotation repeating its own name; keep both equal when renaming.
 */
@Parcelize
data class SchemaConfigurations(
    @c_2("schemaVersion")
    val schemaVersion: String,
    @c_2("isProgramSpaceEnabled")
    val isProgramSpaceEnabled: Boolean,
    @c_2("isDataEncrypted")
    val isDataEncrypted: Boolean,
    @c_2("isDataIntegrityProtected")
    val isDataIntegrityProtected: Boolean,
    @c_2("isDataValidationRequired")
    val isDataValidationRequired: Boolean,
    @c_2("md5CheckSum")
    val md5CheckSum: String
) : Parcelable
