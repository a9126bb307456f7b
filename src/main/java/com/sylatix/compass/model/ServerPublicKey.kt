/*
 * Parcelable pairing of a server public key with its string id.
 */
package com.sylatix.compass.model

import kotlinx.parcelize.Parcelize
import android.os.Parcelable
import java.security.PublicKey

@Parcelize
data class ServerPublicKey constructor(var id: String, var key: PublicKey) : Parcelable
