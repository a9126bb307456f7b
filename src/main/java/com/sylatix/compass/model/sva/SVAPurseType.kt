/*
 * Purse kinds; SVARecord parcels them by ordinal, so reordering them changes decoding.
 */
package com.sylatix.compass.model.sva

public enum class SVAPurseType {
    POINT,
    COMMODITY,
    FINANCIAL
}
