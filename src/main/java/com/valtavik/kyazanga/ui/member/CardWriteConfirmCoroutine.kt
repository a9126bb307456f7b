/*
 * Runs the card-write confirmation prompt on the main dispatcher.
 */
package com.valtavik.kyazanga.ui.member

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CardWriteConfirmCoroutine {
    suspend operator fun invoke(activity: DetailActivityktl) {
        // The caller's dispatcher does not matter here, because the prompt always runs on Main.
        withContext(Dispatchers.Main) {
            CardWriteConfirmDialogCoroutine(activity)
        }
    }
}
