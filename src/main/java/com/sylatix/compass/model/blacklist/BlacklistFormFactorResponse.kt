/*
 * Parcelable result giving the status of one form factor, given by its type and consumer device
 * number.
 */
package com.sylatix.compass.model.blacklist

import com.sylatix.compass.model.biometrictoken.FormFactor

import kotlinx.parcelize.Parcelize

import android.os.Parcelable

@Parcelize
data class BlacklistFormFactorResponse(
    val type: FormFactor,
    val status: FormFactorStatus,
    val consumerDeviceNumber: String
) : Parcelable
