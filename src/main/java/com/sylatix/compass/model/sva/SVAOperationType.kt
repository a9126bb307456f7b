/*
 * Operation kinds; SVAOperation parcels them by ordinal, so their order is fixed.
 */
package com.sylatix.compass.model.sva

public enum class SVAOperationType {
    INCREASE,
    DECREASE,
    UPDATE
}
