/*
 * Lists the kinds of e-voucher. EVoucherSVA parcels each one by its declaration position.
 */
package com.sylatix.compass.model.sva

enum class EVoucherType {
    COMMODITY, POINT
}
