package com.sylatix.compass.model.batch

import android.os.Parcelable
import com.sylatix.compass.model.card.ApplicationRecord
import com.sylatix.compass.model.sva.EVoucherSVA
import com.sylatix.compass.model.sva.FinancialSVA
import com.sylatix.compass.model.sva.SVAOperation
import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import kotlinx.parcelize.Parcelize

/**
 * Represents a set of operations that can be performed on a card.
 */
sealed class Operations : Parcelable {
    /**
     * Returns the priority of this operation, ranging from 0 to 9.
     */
    abstract fun getPriority(): Int

    /**
     * Basic registration if the AID `RID` is different from that stored on the card.
     *
     * @param name the name assigned to this operation
     */
    @Parcelize
    data class BasicRegistrationDifferentProgram(val name: String = string) : Operations() {
        /**
         * Each companion's string is the default name and matches the class's simple name. The
         * getter returns the same literal on every call.
         */
        companion object {
            val string: String
                get() = "BasicRegistrationDifferentProgram"
        }

        /**
         * The lowest value in the 0 to 9 range, and no other operation here uses 0.
         */
        override fun getPriority(): Int = 0
    }

    /**
     * Updates the card profile.
     *
     * @param rid the rid of the application to be updated
     * @param name the name assigned to this operation
     */
    @Parcelize
    data class UpdateCardProfile @JvmOverloads constructor(val rid: String, val name: String = string) : Operations() {
        companion object {
            val string: String
                get() = "UpdateCardProfile"
        }

        override fun getPriority(): Int = 1
    }

    /**
     * Writes passcode into the card.
     *
     * @param passcode the passcode of the card
     * @param rid the rid of the application to be updated for
     * @param name the name assigned to this operation
     */
    @Parcelize
    data class WritePasscode @JvmOverloads constructor(val passcode: String, val rid: String, val name: String = string) :
        Operations() {
        companion object {
            val string: String
                get() = "WritePasscode"
        }

        override fun getPriority(): Int = 2
    }

    /**
     * Writes data into the app data block.
     *
     * @param dataBlob the data to be written into the card
     * @param name the name assigned to this operation
     */
    @Parcelize
    data class WriteAppDataBlock @JvmOverloads constructor(
        val dataBlob: ByteArray,
        val isShared: Boolean,
        val name: String = string,
    ) :
        Operations() {
        companion object {
            val string: String
                get() = "WriteAppDataBlock"
        }

        override fun getPriority(): Int = 3

        /**
         * Data classes compare arrays by reference, so equality is redefined to compare dataBlob
         * by content. Name is left out, so two blocks with the same bytes and the same isShared
         * flag are equal whatever their names.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the exact runtime class, so null and every other Operations subtype compare
            // unequal.
            if (javaClass != other?.javaClass) return false

            other as WriteAppDataBlock

            // Separate arrays holding the same bytes, for example [1, 2] and another [1, 2], count
            // as equal here.
            if (!dataBlob.contentEquals(other.dataBlob)) return false
            if (isShared != other.isShared) return false

            return true
        }

        /**
         * Built from the same fields as equals: the content hash of dataBlob, then isShared. Name
         * must stay out of the hash as long as it is out of equals, or equal blocks could hash
         * differently.
         */
        override fun hashCode(): Int {
            var result = dataBlob.contentHashCode()
            result = 31 * result + isShared.hashCode()
            return result
        }
    }

    /**
     * Equality and hashing come from the data class and cover appDataRecord, isShared and name.
     * The first two are vars, so changing them after the operation is used as a hash-based key
     * changes its hash.
     */
    @Parcelize
    data class WriteAppDataRecord @JvmOverloads constructor(
        var appDataRecord: List<ApplicationRecord>,
        var isShared: Boolean = false,
        val name: String = string,
    ) :
        Operations() {
        companion object {
            val string: String
                get() = "WriteAppDataRecord"
        }

        /**
         * Shares priority 3 with WriteAppDataBlock and the SVA write operations, so priority alone
         * does not order these among themselves.
         */
        override fun getPriority(): Int = 3
    }

    /**
     * Creates a Financial SVA card.
     *
     * @param sva the Financial SVA object to be created in the card
     * @param name the name assigned to this operation
     */
    @Deprecated(
        message = "This has been deprecated and would be removed eventually.",
        replaceWith = ReplaceWith("CreateFinancialSvaV1()"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Use CreateFinancialSvaV1 instead. It takes the same sva and name, plus isProgramSpace, which
     * defaults to false.
     */
    @Parcelize
    data class CreateFinancialSva @JvmOverloads constructor(var sva: FinancialSVA, val name: String = string) :
        Operations() {
        companion object {
            val string: String
                get() = "CreateFinancialSva"
        }

        override fun getPriority(): Int = 3
    }

    /**
     * Creates an EVoucher SVA card.
     *
     * @param sva the EVoucher SVA object to be created in the card
     * @param name the name assigned to this operation
     */
    @Deprecated(
        message = "This has been deprecated and would be removed eventually.",
        replaceWith = ReplaceWith("CreateEVoucherSvaV1()"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Use CreateEVoucherSvaV1 instead. It takes the same arguments plus isProgramSpace, which
     * defaults to false.
     */
    @Parcelize
    data class CreateEVoucherSva @JvmOverloads constructor(var sva: EVoucherSVA, val name: String = string) :
        Operations() {
        companion object {
            val string: String
                get() = "CreateEVoucherSva"
        }

        override fun getPriority(): Int = 3
    }

    /**
     * Writes an operation into the SVA object.
     *
     * @param svaOperation the operation to be written into the SVA object
     * @param name the name assigned to this operation
     */
    @Deprecated(
        message = "This has been deprecated and would be removed eventually.",
        replaceWith = ReplaceWith("SvaOperationV1()"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Use SvaOperationV1 instead. It takes the same arguments plus isProgramSpace, which defaults
     * to false.
     */
    @Parcelize
    data class SvaOperation @JvmOverloads constructor(var svaOperation: SVAOperation, val name: String = string) :
        Operations() {
        companion object {
            val string: String
                get() = "SvaOperation"
        }

        override fun getPriority(): Int = 3
    }

    /**
     * Reads the app data block from the card.
     *
     * @param name the name assigned to this operation
     */
    @Parcelize
    data class ReadAppDataBlob @JvmOverloads constructor(var isShared: Boolean = false, val name: String = string) : Operations() {
        companion object {
            val string: String
                get() = "ReadAppDataBlob"
        }

        /**
         * Every read operation uses 9, the top of the range, while the writes use 0 to 3.
         */
        override fun getPriority(): Int = 9
    }

    /**
     * Reads chunks of bytes from the app data block from the card at specific indexes.
     *
     * @param indexes the indexes to be read from the app data block
     * @param name the name assigned to this operation
     */
    @Parcelize
    data class ReadAppDataChunks @JvmOverloads constructor(
        val indexes: Indexes,
        var isShared: Boolean = false,
        val name: String = string,
    ) : Operations() {
        companion object {
            val string: String
                get() = "ReadAppDataChunks"
        }

        /**
         * Equality of this operation depends on Indexes comparing its array by content.
         */
        override fun getPriority(): Int = 9
    }

    /**
     * Holds the array of indexes to be read from the app data block.
     *
     * @param indexes the array of indexes to be read from the app data block
     */
    @Parcelize
    data class Indexes(val indexes: IntArray) : Parcelable {
        /**
         * IntArray would otherwise compare by reference. Two Indexes built from separate arrays
         * holding [0, 4] are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Indexes

            if (!indexes.contentEquals(other.indexes)) return false

            return true
        }

        /**
         * The content hash keeps hashing consistent with the content-based equals.
         */
        override fun hashCode(): Int {
            return indexes.contentHashCode()
        }
    }

    /**
     * Reads the SVA Object from the card.
     *
     * @param svaUnit the unit of the SVA object to be read from the card
     * @param name the name assigned to this operation
     */
    @Deprecated(
        message = "This has been deprecated and would be removed eventually.",
        replaceWith = ReplaceWith("ReadSvaV1()"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Use ReadSvaV1 instead. It takes the same svaUnit and name plus isProgramSpace, which
     * defaults to false.
     */
    @Parcelize
    data class ReadSVA @JvmOverloads constructor(var svaUnit: String, val name: String = string) :
        Operations() {
        companion object {
            val string: String
                get() = "ReadSVA"
        }

        override fun getPriority(): Int = 9
    }

    /**
     * Reads the list of SVA objects from the card.
     *
     * @param name the name assigned to this operation
     */
    @Deprecated(
        message = "This has been deprecated and would be removed eventually.",
        replaceWith = ReplaceWith("ReadSvaListV1()"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Use ReadSvaListV1 instead. It takes the same name plus isProgramSpace, which defaults to
     * false.
     */
    @Parcelize
    data class SvaList(val name: String = string) : Operations() {
        companion object {
            val string: String
                get() = "SvaList"
        }

        override fun getPriority(): Int = 9
    }

    /**
     * Reads the consumer device number from the card.
     *
     * @param name the name assigned to this operation
     */
    @Parcelize
    data class ConsumerDeviceNumber(val name: String = string) : Operations() {
        companion object {
            val string: String
                get() = "ConsumerDeviceNumber"
        }

        override fun getPriority(): Int = 9
    }

    /**
     * Reads the registration data from the card.
     *
     * @param name the name assigned to this operation
     */
    @Parcelize
    data class RegistrationData(val name: String = string) : Operations() {
        companion object {
            val string: String
                get() = "RegistrationData"
        }

        override fun getPriority(): Int = 9
    }

    /**
     * Creates a Financial SVA card.
     *
     * @param sva the Financial SVA object to be created in the card
     * @param name the name assigned to this operation
     * @param isProgramSpace true to create this SVA in program data store, false otherwise.
     *
     */
    @Parcelize
    data class CreateFinancialSvaV1 @JvmOverloads constructor(
        var sva: FinancialSVA,
        val name: String = string,
        val isProgramSpace: Boolean = false,
    ) :
        Operations() {
        companion object {
            val string: String
                get() = "CreateFinancialSvaV1"
        }

        /**
         * isProgramSpace comes last, so callers that pass only sva and name, including Java
         * callers through the generated overloads, get false.
         */
        override fun getPriority(): Int = 3
    }

    /**
     * Creates an EVoucher SVA card.
     *
     * @param sva the EVoucher SVA object to be created in the card
     * @param name the name assigned to this operation
     * @param isProgramSpace true to create this SVA in program data store, false otherwise.
     *
     */
    @Parcelize
    data class CreateEVoucherSvaV1 @JvmOverloads constructor(
        var sva: EVoucherSVA,
        val name: String = string,
        val isProgramSpace: Boolean = false,
    ) :
        Operations() {
        companion object {
            val string: String
                get() = "CreateEVoucherSvaV1"
        }

        override fun getPriority(): Int = 3
    }

    /**
     * Writes an operation into the SVA object.
     *
     * @param svaOperation the operation to be written into the SVA object
     * @param name the name assigned to this operation
     * @param isProgramSpace true to perform this operation on the program data store, false otherwise.
     */
    @Parcelize
    data class SvaOperationV1 @JvmOverloads constructor(
        var svaOperation: SVAOperation,
        val name: String = string,
        val isProgramSpace: Boolean = false,
    ) :
        Operations() {
        companion object {
            val string: String
                get() = "SvaOperationV1"
        }

        override fun getPriority(): Int = 3
    }

    /**
     * Reads the SVA Object from the card.
     *
     * @param svaUnit the unit of the SVA object to be read from the card
     * @param name the name assigned to this operation
     * @param isProgramSpace true to read this SVA from program data store, false otherwise.
     *
     */
    @Parcelize
    data class ReadSvaV1 @JvmOverloads constructor(
        var svaUnit: String,
        val name: String = string,
        val isProgramSpace: Boolean = false,
    ) :
        Operations() {
        companion object {
            val string: String
                get() = "ReadSvaV1"
        }

        override fun getPriority(): Int = 9
    }

    /**
     * Reads the list of SVA objects from the card.
     *
     * @param name the name assigned to this operation
     */
    @Parcelize
    data class ReadSvaListV1 @JvmOverloads constructor(val name: String = string, val isProgramSpace: Boolean = false) :
        Operations() {
        companion object {
            val string: String
                get() = "ReadSvaListV1"
        }

        override fun getPriority(): Int = 9
    }
}
