/*
 * Passes the space code to SharedSpaceApi.validate and returns its SchemaResult without switching
 * dispatchers.
 */
package com.valtavik.kyazanga.ui.member

import com.valtavik.kyazanga.utils.SchemaResult
import com.valtavik.kyazanga.utils.SharedSpaceApi

object ValidateSharedSpaceWorkerCoroutine {
    suspend operator fun invoke(
        validator: SharedSpaceApi,
        spaceCode: String
    ): SchemaResult = validator.validate(spaceCode)
}
