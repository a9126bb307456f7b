/*
 * Re-runs readCardBatchCollect each time the activity reaches CREATED, cancelling it when the
 * lifecycle drops below that state.
 */
package com.valtavik.kyazanga.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun MainActivityktl.readCardBatchStart(){
    repeatOnLifecycle(Lifecycle.State.CREATED) {
        readCardBatchCollect()
    }
}
