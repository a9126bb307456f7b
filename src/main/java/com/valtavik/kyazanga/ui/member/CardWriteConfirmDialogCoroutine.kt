/*
 * Asks the activity to show a proceed prompt with a fixed title and message.
 */
package com.valtavik.kyazanga.ui.member

object CardWriteConfirmDialogCoroutine {
    suspend operator fun invoke(activity: DetailActivityktl) {
        // This call does not switch dispatchers, so CardWriteConfirmCoroutine supplies the main
        // context.
        activity.showProceedDialog(
            "Program Space",
            "You are about to write this members profile into the card. Press Proceed to write.",
            activity.rid
        )
    }
}
