package com.valtavik.kyazanga.utils

/** What the card's program space holds for the card holder, once checked. */
sealed class SharedSpaceValidationDecryptionResponse {
    class Success(val data: CardHolderData) : SharedSpaceValidationDecryptionResponse()
    class Error(val message: String?) : SharedSpaceValidationDecryptionResponse()
}

data class CardHolderData(val user: User, val location: Location?) {
    data class User(val firstName: String, val lastName: String, val mobileNumber: String, val age: Int, val address: String)
    data class Location(val collectionsPaid: Int, val totalAmountPaid: Double)
}
