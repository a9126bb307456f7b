/*
 * Carries an rid, a boolean status and an optional Counter through an Android Parcel.
 * createFromParcel must read the fields in exactly the order writeToParcel writes them.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable

data class VerifyPasscodeResponse (
    val rid: String?,
    val status: Boolean,
    val counter: Counter?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VerifyPasscodeResponse> = object : Parcelable.Creator<VerifyPasscodeResponse> {
            override fun createFromParcel(source: Parcel): VerifyPasscodeResponse {
                // The parcel holds status as an int, where 1 means true and any other value means
                // false.
                return VerifyPasscodeResponse(
                    source.readString(),
                    source.readInt() == 1,
                    source.readParcelable(Counter::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<VerifyPasscodeResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * If dest is null, each safe call is skipped and nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(rid)
        dest?.writeInt(if (status) 1 else 0)
        dest?.writeParcelable(counter, flags)
    }
}
