package com.valtavik.kyazanga.ui

import android.util.Log
import com.sylatix.compass.model.programspace.ReadProgramSpaceDataResponse
import com.valtavik.kyazanga.utils.SharedSpaceValidationDecryptionResponse

internal suspend fun MainActivityktl.validateProgramSpaceData(response: ReadProgramSpaceDataResponse?){
    // The card holder is set only from a non-null response that validates to Success.
    val result = sharedSpaceApi.validate(response ?: return)
    val data=(result as? SharedSpaceValidationDecryptionResponse.Success)?.data ?: return
    setCardHolderData(data)
    Log.d("TAG",data.toString())
}
