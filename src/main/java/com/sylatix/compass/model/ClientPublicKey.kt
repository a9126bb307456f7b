/*
 * Parcelable holder for a single client public key, with parcel code generated by Parcelize.
 */
package com.sylatix.compass.model

import kotlinx.parcelize.Parcelize
import android.os.Parcelable
import java.security.PublicKey

@Parcelize
data class ClientPublicKey constructor(var key: PublicKey) : Parcelable
