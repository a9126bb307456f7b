/*
 * Marks response types that must also be Parcelable, adding no members.
 */
package com.sylatix.compass.base

import android.os.Parcelable

interface ParcelableResponse : Parcelable
