package com.sylatix.compass.model.card

import android.os.Parcelable
import com.sylatix.compass.model.biometrictoken.AuthenticationType
import com.sylatix.compass.model.biometrictoken.Modality
import kotlinx.parcelize.Parcelize

/*
*
* Compass
*
* Class <- Defines the authentication methods.
*
* Default fields
* `authType` - List<AuthenticationType>
* `modalityType` - List<Modality>
*
*/

@Parcelize
data class AuthenticationMethod(val authType: List<AuthenticationType>,
                                val modalityType: List<Modality>?): Parcelable {

    /**
     * Returns 0 because the contents hold no file descriptors. Writing and reading are left to
     * Parcelize.
     */
    override fun describeContents(): Int {
        return 0
    }

}
