package com.valtavik.kyazanga.ui

import android.util.Log
import androidx.activity.result.ActivityResult
import com.sylatix.compass.model.programspace.ReadProgramSpaceDataResponse
import com.valtavik.kyazanga.utils.SharedSpaceValidationDecryptionResponse

 suspend fun MainActivityktl.ProgramSpaceResultHandler(result: ActivityResult,activity: MainActivityktl){
    // A returned intent without a ReadProgramSpaceDataResponse under the "data" extra read nothing:
    // the loading dialog closes.
    val programSpaceResponse: ReadProgramSpaceDataResponse = result.data?.extras?.get("data") as? ReadProgramSpaceDataResponse
        ?: run { activity.loadingDialog?.dismiss(); return }
    Log.d(activity.tag, "Received signed JWT from Kernel. " + programSpaceResponse.jwt)
    val validationResult: SharedSpaceValidationDecryptionResponse = activity.sharedSpaceApi.validate(programSpaceResponse)
    val programSpaceData=(validationResult as? SharedSpaceValidationDecryptionResponse.Success)?.data
    Log.e(activity.tag, "Program Space Data $programSpaceData")
    // A successful validation result goes to the card reader dialog; the loading dialog closes
    // after that either way.
    if (validationResult is SharedSpaceValidationDecryptionResponse.Success) activity.cardReaderDialog!!.showValidationResult(validationResult)
    activity.loadingDialog?.dismiss()
}
