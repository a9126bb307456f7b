/*
 * A request that carries a program GUID, a reliant app GUID, an optional rID and a list of
 * ApplicationRecord through an Android Parcel. Reads follow the same order as writes. The
 * generated equality fits here because List compares by content.
 */
package com.sylatix.compass.model.card

import android.os.Parcel
import android.os.Parcelable

data class WriteSharedApplicationDataRecordRequest (
    val programGUID: String,
    val rID: String? = null,
    val reliantAppGuid: String,
    val appDataRecord: List<ApplicationRecord>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WriteSharedApplicationDataRecordRequest> = object : Parcelable.Creator<WriteSharedApplicationDataRecordRequest> {
            override fun createFromParcel(`in`: Parcel): WriteSharedApplicationDataRecordRequest {
                val programGUID = `in`.readString()!!
                val rID = `in`.readString()
                val reliantAppGuid = `in`.readString()!!
                // readList appends into this empty list and resolves each record with
                // ApplicationRecord's class loader.
                val applicationRecords = ArrayList<ApplicationRecord>()
                `in`.readList(applicationRecords, ApplicationRecord::class.java.classLoader)
                return WriteSharedApplicationDataRecordRequest(programGUID, rID, reliantAppGuid, applicationRecords)
            }

            override fun newArray(size: Int): Array<WriteSharedApplicationDataRecordRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programGUID)
        parcel.writeString(rID)
        parcel.writeString(reliantAppGuid)
        // writeList stores each element with Parcel.writeValue, so every record must be a type
        // Parcel can write or this throws at runtime.
        parcel.writeList(appDataRecord)
    }
}
