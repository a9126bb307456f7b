/*
 * Holds application records to write, plus optional identifiers that default to null.
 */
package com.sylatix.compass.model.card

data class WriteAppDataRecordsRequest (
    val appDataRecord: List<ApplicationRecord>,
    val programGuid: String? = null,
    val rID: String? = null,
    val reliantAppGuid: String? = null
)
