/*
 * Parcelable request identifying a program, reliant app and rId for a program-space data read.
 */
package com.sylatix.compass.model.programspace

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReadProgramSpaceDataRequest(
    val programGuid: String,
    val reliantAppGuid: String,
    val rId: String
) : Parcelable
