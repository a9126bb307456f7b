/*
 * An SVA whose only data is its unit string. It is written to an Android Parcel as a single string
 * and rebuilt from that string by CREATOR.
 */
package com.sylatix.compass.model.sva

import android.os.Parcel
import android.os.Parcelable

data class FinancialSVA(override var unit: String) : SVA(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FinancialSVA> = object : Parcelable.Creator<FinancialSVA> {
            override fun createFromParcel(source: Parcel): FinancialSVA {
                // Reads back the one string that writeToParcel wrote. A null value throws instead
                // of producing a FinancialSVA.
                return FinancialSVA(
                    source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<FinancialSVA?> {
                return arrayOfNulls(size)
            }
        }
    }
}
