/*
 * Bundles per-operation batch results into one Parcelable; Parcelize generates its parcel code.
 */
package com.sylatix.compass.model.batchV1.response

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class BatchOperationResponseV1 (
    val data: List<BatchOperationResultV1>
): Parcelable
