/*
 * Validates a shared-space code on the IO dispatcher and returns the worker's SchemaResult.
 */
package com.valtavik.kyazanga.ui.member

import com.valtavik.kyazanga.utils.SharedSpaceApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ValidateSharedSpaceCoroutine {
    suspend operator fun invoke(validator: SharedSpaceApi, spaceCode: String) =
        withContext(Dispatchers.IO) {
            ValidateSharedSpaceWorkerCoroutine(validator, spaceCode)
        }
}
