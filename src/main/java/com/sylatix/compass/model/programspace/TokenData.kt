/*
 * Parcelable, Gson-mapped pair of data and config strings whose JSON keys match the property
 * names.
 */
package com.sylatix.compass.model.programspace

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class TokenData(
    @SerializedName("data")
    val data: String,
    @SerializedName("config")
    val config: String
) : Parcelable
