/*
 * Bundles a program GUID, an app GUID, an optional rID and an SVA to create.
 */
package com.sylatix.compass.model.sva

data class CreateProgramSVARequest(
    val programGUID: String,
    val reliantAppGuid: String,
    val rID: String? = null,
    val sva: SVA
)
