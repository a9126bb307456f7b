package com.sylatix.compass.model.biometric

/**
 * Keeps the list's order and duplicates; an empty list gives an empty list.
 */
fun List<BiometricMatchResult>.toModalityList(): List<String> {
        return map {
            it.modality
        }
    }
