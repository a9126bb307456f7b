/*
 * Describes a card operation named by action, with optional identifiers and a passcode, and
 * parcels it with a layout that depends on the action. The five strings always go first. Form
 * factor and user profile follow only for the add-biometrics-with-form-factor action, and the
 * creator checks the same condition to know whether to read them. equals and hashCode cover every
 * field, comparing the profile by content.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable
import com.sylatix.compass.base.Actions
import com.sylatix.compass.model.biometrictoken.FormFactor

data class CardRequest(val action: String,
                  val programGuid: String? = null,
                  val rID: String? = null,
                  val passcode: String? = null,
                  val reliantAppGuid: String? = null,
                  val formFactor: FormFactor = FormFactor.CARD,
                  val cpUserProfile: ByteArray = byteArrayOf()) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(action)
        dest.writeString(programGuid)
        dest.writeString(rID)
        dest.writeString(passcode)
        dest.writeString(reliantAppGuid)
        // compareTo returning 0 means exact string equality with the action name. For any other
        // action, formFactor and cpUserProfile are not written, so the rebuilt request carries
        // FormFactor.CARD and an empty profile whatever this one held.
        if (action.compareTo(Actions.AddBiometricsWithFormFactor.name) == 0) {
            dest.writeString(formFactor.name)
            dest.writeInt(this.cpUserProfile.size)
            dest.writeByteArray(this.cpUserProfile)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CardRequest

        if (action != other.action) return false
        if (programGuid != other.programGuid) return false
        if (rID != other.rID) return false
        if (passcode != other.passcode) return false
        if (reliantAppGuid != other.reliantAppGuid) return false
        if (formFactor != other.formFactor) return false
        if (!cpUserProfile.contentEquals(other.cpUserProfile)) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next field's hash, using 0 for
        // null strings, over the same fields that equals compares.
        var result = action.hashCode()
        result = 31 * result + (programGuid?.hashCode() ?: 0)
        result = 31 * result + (rID?.hashCode() ?: 0)
        result = 31 * result + (passcode?.hashCode() ?: 0)
        result = 31 * result + (reliantAppGuid?.hashCode() ?: 0)
        result = 31 * result + formFactor.hashCode()
        result = 31 * result + cpUserProfile.contentHashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardRequest> = object : Parcelable.Creator<CardRequest> {
            override fun createFromParcel(parcel: Parcel): CardRequest {
                // The cast fails on a null string; writeToParcel always writes action as a
                // non-null value.
                val action = parcel.readString() as String
                val programGuid = parcel.readString()
                val rId = parcel.readString()
                val passcode = parcel.readString()
                val reliantAppGuid = parcel.readString()
                return if (action.compareTo(Actions.AddBiometricsWithFormFactor.name) == 0) {
                    // A missing name falls back to CARD, but an unknown name makes
                    // FormFactor.valueOf throw IllegalArgumentException.
                    val formFactorName = parcel.readString() ?: FormFactor.CARD.name
                    val cpUserProfile = ByteArray(parcel.readInt())
                    parcel.readByteArray(cpUserProfile)
                    CardRequest(
                        action, programGuid, rId, passcode, reliantAppGuid,
                        FormFactor.valueOf(formFactorName) , cpUserProfile
                    )
                } else {
                    CardRequest(action, programGuid, rId, passcode, reliantAppGuid)
                }
            }

            override fun newArray(size: Int): Array<CardRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
