package com.valtavik.kyazanga.ui

import android.util.Log
import com.sylatix.compass.model.programspace.ReadProgramSpaceDataResponse
import com.valtavik.kyazanga.utils.SharedSpaceValidationDecryptionResponse

internal suspend fun MainActivityktl.validateProgramSpaceData(response: ReadProgramSpaceDataResponse?){
    // The response must be non-null and validate to Success before the kernel connection is set.
    val result = sharedSpaceApi.validate(response!!)
    val data=(result as SharedSpaceValidationDecryptionResponse.Success).data
    setKernelConnection(data)
    Log.d("TAG",data.toString())
}
