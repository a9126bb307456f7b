/*
 * Returns whatever runInBackgroundFor yields for getCompanion() and sharedSpaceApi.
 */
package com.valtavik.kyazanga.ui

internal suspend fun MainActivityktl.readCardBatchCollect() =
    runInBackgroundFor(getCompanion(), sharedSpaceApi)
