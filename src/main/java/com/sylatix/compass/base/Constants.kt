package com.sylatix.compass.base

/**
 * Constants used through the library
 */
object Constants {

    // Extras used in COMPASS logic
    const val UNIFIED_EXTRA_DATA: String = "unified_data"
    /**
     * The string values are the actual keys, so writer and reader must use the identical text;
     * changing a value breaks any reader still using the old one.
     */
    const val UNIFIED_ACTION: String = "unified_action"
    const val UNIFIED_EXTRA_ERROR_DATA: String = "error_code_message"


    /**
     * Request code used to tell validation results apart from other results.
     */
    const val RESULT_CODE_VALIDATION_RESULT_RECEIVER = 100

    // Base version of Reliant SDK
    const val BASE_VERSION: String = "1.0.0"

    // Properties used as keys in intents in HCE logic
    const val EXTRA_SHARED_APPLICATION_DATA = "shared_application_data"
    const val EXTRA_APPLICATION_DATA_RECORDS = "card_use_case_application_data_record"
    const val EXTRA_CACHE_HASHES_IF_IDENTIFIED = "cache_hashes"
    const val EXTRA_SVA_UNIT = "SVA_UNIT"

    // Properties used as keys in bundles and intents in CPK logic
    const val EXTRA_REQUEST = "request"
    const val EXTRA_DATA = "data"
    const val EXTRA_VALIDATION_RESULT = "validation_result"
    const val EXTRA_STATUS = "status"
    const val EXTRA_ERROR_CODE = "error_code"
    const val EXTRA_ERROR_MESSAGE = "error_msg"
    const val EXTRA_ERROR_EXTRA_DATA = "error_extra_data"

    // Properties used as keys in bundles and intents in both HCE and CPK logic
    const val EXTRA_ACTION = "launch_action"
    const val EXTRA_SVA_REQUEST = "sva_request"
    const val EXTRA_SVA_OPERATION = "sva_operation"
    const val EXTRA_CARD_PROFILE = "card_profile"
    const val EXTRA_CARD_USE_CASE_REQUEST = "card_use_case_request"
    const val EXTRA_UPGRADE_CONSUMER_CARD_REQUEST = "upgrade_consumer_card_use_case_request"
    const val EXTRA_APP_DATA_BLOCK = "app_data_block"
    const val EXTRA_BATCH_CARD_REQUEST = "batch_card_request"
    const val EXTRA_BATCH_CARD_REQUEST_V1 = "batch_card_request_v1"
    /**
     * These values are camelCase while most keys are snake_case; use them exactly as written.
     */
    const val EXTRA_SHARED_CARD_SPACE = "sharedCardSpace"
    const val EXTRA_SHARED_CARD_SPACE_INDEXES = "sharedCardSpaceIndexes"
    const val EXTRA_BLACKLIST_CARD_REQUEST = "blacklist_card_request"
    const val EXTRA_BLACKLIST_FORM_FACTOR_REQUEST = "blacklist_form_factor_request"
    const val EXTRA_CALLER_PACKAGE = "package_name_caller"
    const val EXTRA_INSTANCE_ID = "reliant_instance_id"
    const val EXTRA_BASIC_USER_REGISTER_DIFFERENT_PROGRAM =
        "basic_user_register_different_program"

    // Properties used as keys in bundles and intents in both HCE and CPK biometric logic
    const val EXTRA_USER_BIOMETRIC_REQUEST = "user_biometric_request"
    const val EXTRA_ADD_BIOMETRIC_REQUEST = "addBiometricRequest"

    // Properties used as keys in bundles and intents during passcode management
    const val EXTRA_OVERWRITE_CARD = "overwrite_card"
    const val EXTRA_OPERATION_MODE = "operationMode"

    // Properties used as keys in bundles and intents during biometric capture capability
    const val EXTRA_BIOMETRIC_CAPTURE_PURPOSE = "biometricCapturePurpose"

    // Client version name and Code constants
    const val EXTRA_CLIENT_VERSION_NAME = "client_version_name"
    const val EXTRA_CLIENT_VERSION_CODE = "client_version_code"

    /**
     * Allows at most 3 attempts, with RETRY_DELAY_30_SEC of 30,000 ms, which is 30 seconds,
     * between them.
     */
    const val MAX_API_RETRY_COUNT = 3
    const val RETRY_DELAY_30_SEC = 30_000L

    // Biometric Operation types
    const val BIOMETRIC_REGISTRATION = 1
    const val BIOMETRIC_IDENTIFICATION = 2
    const val BIOMETRIC_VERIFICATION = 3
    const val BIOMETRIC_TOKEN_GENERATION = 4
    const val BIOMETRIC_QR_VERIFICATION = 5
    const val BIOMETRIC_BIO_TOKEN_VERIFICATION = 6
    const val BIOMETRIC_JWT_BIO_TOKEN_GENERATION = 7
    const val BIOMETRIC_JWT_USER_VERIFICATION = 8
    const val BIOMETRIC_ADD = 9
    const val BIOMETRIC_REGISTRATION_FOR_BIO_TOKEN = 10
    /**
     * Uses the same number sequence as the biometric types, so the next free value is 12.
     */
    const val UPGRADE_CONSUMER_DEVICE = 11

    // Error constant
    const val ERROR = "error"
}
