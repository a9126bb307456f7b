package com.sylatix.compass.model.programspace

import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c_2
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes data, then config, in declared order.
 */
@Parcelize
data class TokenData(
    @c_2("data")
    val data: String,
    @c_2("config")
    val config: String
) : Parcelable
