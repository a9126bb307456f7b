/*
 * Describes each card step as a parcelable value that carries the GUID of the program it acts on
 * and a fixed priority. The priorities form bands: 0 for a basic registration for a different
 * program, 1 for a profile update, 2 for passcode checks and writes, 3 for writes and SVA create
 * or apply steps, and 9 for reads. In most variants a `name` defaults to the variant's companion
 * `string`, which is its own class name. Each deprecated variant has a V1 counterpart with the
 * same fields plus an `isProgramSpace` flag that defaults to false.
 */
package com.sylatix.compass.model.batchV1

import android.os.Parcelable
import com.sylatix.compass.model.card.ApplicationRecord
import com.sylatix.compass.model.sva.EVoucherSVA
import com.sylatix.compass.model.sva.FinancialSVA
import com.sylatix.compass.model.sva.SVAOperation
import com.sylatix.compass.utils.Indexes
import kotlinx.parcelize.Parcelize

/**
 * Because the class is sealed, every subclass is declared here, so a `when` over an OperationsV1
 * value can cover all cases without an else branch.
 */
sealed class OperationsV1 : Parcelable {

    /**
     * Each subclass returns a constant here, so two instances of the same variant always report
     * the same priority.
     */
    abstract val priority: Int
    /**
     * Each subclass forwards its `programGUID` constructor property here. Being a getter with no
     * backing field, it is not written to the Parcel a second time, because Parcelize writes only
     * primary constructor properties.
     */
    abstract val programGuid: String


    /**
     * Carries no payload beyond the program and the name.
     */
    @Parcelize
    data class BasicRegistrationDifferentProgram @JvmOverloads constructor(
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "BasicRegistrationDifferentProgram"
        }

        /**
         * This is the lowest priority value in the sealed hierarchy.
         */
        override val priority: Int
            get() = 0
        override val programGuid: String
            get() = programGUID
    }

    /**
     * Takes a `rid` alongside the program GUID and sits at priority 1, between the registration
     * step and the passcode steps.
     */
    @Parcelize
    data class UpdateCardProfile @JvmOverloads constructor(
        val rid: String,
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "UpdateCardProfile"
        }

        override val priority: Int
            get() = 1
        override val programGuid: String
            get() = programGUID
    }

    /**
     * Unlike the other variants, this one has no `name` property, so its tag is available only
     * from the companion `string` and not from an instance.
     */
    @Parcelize
    data class VerifyPasscode @JvmOverloads constructor(
        val passcode: String,
        val programGUID: String,
        val shouldContinueOnVerificationFail: Boolean = false
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "VerifyPasscode"
        }

        /**
         * This is the same value as WritePasscode, so priority alone does not order the two
         * passcode steps.
         */
        override val priority: Int
            get() = 2
        override val programGuid: String
            get() = programGUID
    }

    /**
     * Carries the passcode together with the `rid` it is written under.
     */
    @Parcelize
    data class WritePasscode @JvmOverloads constructor(
        val passcode: String,
        val rid: String,
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "WritePasscode"
        }

        override val priority: Int
            get() = 2
        override val programGuid: String
            get() = programGUID
    }

    /**
     * Overrides equals and hashCode because a data class compares a ByteArray by reference.
     * Without the overrides, two operations holding equal bytes in separate arrays would differ.
     */
    @Parcelize
    data class WriteApplicationDataBlob @JvmOverloads constructor(
        val dataBlob: ByteArray,
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "WriteApplicationDataBlob"
        }

        override val priority: Int
            get() = 3
        override val programGuid: String
            get() = programGUID

        // Compares the blob by content.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The exact runtime class must match, and a null `other` fails here through the safe
            // call.
            if (javaClass != other?.javaClass) return false

            // The class check above makes this cast succeed, and it smart-casts `other` for the
            // field comparisons below.
            other as WriteApplicationDataBlob

            // The comparison goes by content, so byteArrayOf(1, 2) equals a separate
            // byteArrayOf(1, 2).
            if (!dataBlob.contentEquals(other.dataBlob)) return false
            if (programGUID != other.programGUID) return false
            if (name != other.name) return false

            return true
        }

        /**
         * This must agree with equals, so it hashes the blob content, programGUID and name.
         */
        override fun hashCode(): Int {
            // The hash starts from the array content so that two blobs that are equal by content
            // hash the same. The factor 31 then folds in each of the other fields that equals
            // compares.
            var result = dataBlob.contentHashCode()
            result = 31 * result + programGUID.hashCode()
            result = 31 * result + name.hashCode()
            return result
        }
    }

    /**
     * `appDataRecord` is a var in the constructor, so reassigning it changes what equals and
     * hashCode return for the same instance.
     */
    @Parcelize
    data class WriteApplicationDataRecord @JvmOverloads constructor(
        var appDataRecord: List<ApplicationRecord>,
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {
        companion object {
            val string: String
                get() = "WriteApplicationDataRecord"
        }

        override val priority: Int
            get() = 3
        override val programGuid: String
            get() = programGUID
    }

    /**
     * At WARNING level, existing uses still compile and only show a warning. The IDE offers the
     * replacement named here, which adds `isProgramSpace`.
     */
    @Deprecated(
        replaceWith = ReplaceWith("CreateFinancialSvaV1()"),
        level = DeprecationLevel.WARNING,
        message = "This has been deprecated and would be removed eventually."
    )
    @Parcelize
    data class CreateFinancialSva @JvmOverloads constructor(
        var sva: FinancialSVA,
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "CreateFinancialSva"
        }

        override val priority: Int
            get() = 3
        override val programGuid: String
            get() = programGUID
    }

    @Deprecated(
        replaceWith = ReplaceWith("CreateEVoucherSvaV1()"),
        level = DeprecationLevel.WARNING,
        message = "This has been deprecated and would be removed eventually."
    )
    /**
     * Same shape as CreateFinancialSva, but it holds an EVoucherSVA.
     */
    @Parcelize
    data class CreateEVoucherSva @JvmOverloads constructor(
        var sva: EVoucherSVA,
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "CreateEVoucherSva"
        }

        override val priority: Int
            get() = 3
        override val programGuid: String
            get() = programGUID
    }

    @Deprecated(
        replaceWith = ReplaceWith("SvaOperationV1()"),
        level = DeprecationLevel.WARNING,
        message = "This has been deprecated and would be removed eventually."
    )
    /**
     * Holds an SVAOperation to apply, at the same priority 3 as the SVA create steps.
     */
    @Parcelize
    data class SvaOperation @JvmOverloads constructor(
        var svaOperation: SVAOperation,
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "SvaOperation"
        }

        override val priority: Int
            get() = 3
        override val programGuid: String
            get() = programGUID
    }

    /**
     * Shares priority 3 with the other writes, and its payload `data` is a String keyed by `rId`.
     */
    @Parcelize
    data class WriteProgramSpace @JvmOverloads constructor(
        val programGUID: String,
        val rId: String,
        val data: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "WriteProgramSpace"
        }

        override val priority: Int
            get() = 3
        override val programGuid: String
            get() = programGUID
    }

    /**
     * Reads take priority 9, the highest value used in this hierarchy.
     */
    @Parcelize
    data class ReadApplicationDataBlob @JvmOverloads constructor(
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "ReadApplicationDataBlob"
        }

        override val priority: Int
            get() = 9
        override val programGuid: String
            get() = programGUID
    }

    /**
     * `indexes` is parcelled along with the rest, so Indexes must be a type that Parcelize can
     * write.
     */
    @Parcelize
    data class ReadAppDataChunk @JvmOverloads constructor(
        val indexes: Indexes,
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "ReadAppDataChunk"
        }

        override val priority: Int
            get() = 9
        override val programGuid: String
            get() = programGUID
    }

    @Deprecated(
        replaceWith = ReplaceWith("ReadSvaV1()"),
        level = DeprecationLevel.WARNING,
        message = "This has been deprecated and would be removed eventually."
    )
    /**
     * `svaUnit` is a var, so it can be changed after construction, which also changes equality.
     */
    @Parcelize
    data class ReadSVA @JvmOverloads constructor(
        var svaUnit: String,
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "ReadSVA"
        }

        override val priority: Int
            get() = 9
        override val programGuid: String
            get() = programGUID
    }

    @Deprecated(
        replaceWith = ReplaceWith("ReadSvaListV1()"),
        level = DeprecationLevel.WARNING,
        message = "This has been deprecated and would be removed eventually."
    )
    /**
     * This variant has only a program GUID and a name, so the request carries no other parameters.
     */
    @Parcelize
    data class SvaList @JvmOverloads constructor(
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {


        companion object {
            val string: String
                get() = "SvaList"
        }

        override val priority: Int
            get() = 9
        override val programGuid: String
            get() = programGUID
    }

    /**
     * This is a read at priority 9 whose only input is the program GUID.
     */
    @Parcelize
    data class ConsumerDeviceNumber @JvmOverloads constructor(
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "ConsumerDeviceNumber"
        }

        override val priority: Int
            get() = 9
        override val programGuid: String
            get() = programGUID
    }

    /**
     * Has the same shape as ConsumerDeviceNumber. The two are told apart only by class and by the
     * default `name`.
     */
    @Parcelize
    data class RegistrationData @JvmOverloads constructor(
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "RegistrationData"
        }

        override val priority: Int
            get() = 9
        override val programGuid: String
            get() = programGUID
    }

    /**
     * This is the read that pairs with WriteProgramSpace, but unlike the write it takes no `rId`.
     */
    @Parcelize
    data class ReadProgramSpace @JvmOverloads constructor(
        val programGUID: String,
        val name: String = string
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "ReadProgramSpace"
        }

        override val priority: Int
            get() = 9
        override val programGuid: String
            get() = programGUID
    }

    /**
     * The default `name` is "CreateFinancialSvaV1", so an instance of this class and one of the
     * deprecated class stay distinct by name as well as by type.
     */
    @Parcelize
    data class CreateFinancialSvaV1 @JvmOverloads constructor(
        var sva: FinancialSVA,
        val programGUID: String,
        val name: String = string,
        val isProgramSpace: Boolean = false
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "CreateFinancialSvaV1"
        }

        override val priority: Int
            get() = 3
        override val programGuid: String
            get() = programGUID
    }

    @Parcelize
    data class CreateEVoucherSvaV1 @JvmOverloads constructor(
        var sva: EVoucherSVA,
        val programGUID: String,
        val name: String = string,
        val isProgramSpace: Boolean = false
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "CreateEVoucherSvaV1"
        }

        override val priority: Int
            get() = 3
        override val programGuid: String
            get() = programGUID
    }

    /**
     * Has the same fields as SvaOperation, plus `isProgramSpace`.
     */
    @Parcelize
    data class SvaOperationV1 @JvmOverloads constructor(
        var svaOperation: SVAOperation,
        val programGUID: String,
        val name: String = string,
        val isProgramSpace: Boolean = false
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "SvaOperationV1"
        }

        override val priority: Int
            get() = 3
        override val programGuid: String
            get() = programGUID
    }

    /**
     * `svaUnit` is a var here too, and `isProgramSpace` defaults to false.
     */
    @Parcelize
    data class ReadSvaV1 @JvmOverloads constructor(
        var svaUnit: String,
        val programGUID: String,
        val name: String = string,
        val isProgramSpace: Boolean = false
    ) : OperationsV1() {

        companion object {
            val string: String
                get() = "ReadSvaV1"
        }

        override val priority: Int
            get() = 9
        override val programGuid: String
            get() = programGUID
    }

    /**
     * Like SvaList, this takes no parameters beyond the program, the name and the `isProgramSpace`
     * flag.
     */
    @Parcelize
    data class ReadSvaListV1 @JvmOverloads constructor(
        val programGUID: String,
        val name: String = string,
        val isProgramSpace: Boolean = false
    ) : OperationsV1() {


        companion object {
            val string: String
                get() = "ReadSvaListV1"
        }

        override val priority: Int
            get() = 9
        override val programGuid: String
            get() = programGUID
    }
}
