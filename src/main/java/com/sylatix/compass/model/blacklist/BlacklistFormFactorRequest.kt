/*
 * Parcelable request to blacklist one form factor, given by program, rId, reliant app, consumer
 * device number and type.
 */
package com.sylatix.compass.model.blacklist

import com.sylatix.compass.model.biometrictoken.FormFactor

import kotlinx.parcelize.Parcelize

import android.os.Parcelable

@Parcelize
data class BlacklistFormFactorRequest(
    val programGUID: String,
    val rId: String,
    val reliantAppGUID: String,
    val consumerDeviceNumber: String,
    val type: FormFactor
) : Parcelable
