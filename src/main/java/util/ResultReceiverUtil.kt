package util

import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver

/**
 * Sends a receiver to another app as a plain ResultReceiver: written to a parcel and read back,
 * so the other side can unmarshal it without this app's anonymous subclass.
 */
object ResultReceiverUtil {
    fun toParcelable(receiver: ResultReceiver): Parcelable {
        val parcel = Parcel.obtain()
        try {
            receiver.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return ResultReceiver.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }
}
