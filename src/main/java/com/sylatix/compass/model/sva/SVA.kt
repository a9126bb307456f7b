/*
 * Common base for the SVA kinds, requiring each one to expose a mutable unit string.
 */
package com.sylatix.compass.model.sva

abstract class SVA {
    abstract var unit: String
}
