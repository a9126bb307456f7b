package com.sylatix.compass.model.sva

/**
 * Transaction responses for SVA
 */
enum class SVATransactionResponse {
    /**
     * These are parceled by ordinal, so add new constants only at the end and never reorder them.
     */
    APPROVED,
    DECLINED,
}
