package com.sylatix.compass.base

/**
 * Listener that tracks the connection of COMPASS Library towards COMPASS Framework
 */
interface ServiceConnectionListener {

    /**
     * Method is triggered in successful connection with CPK
     */
    fun onServiceConnected()

    /**
     * Method is triggered in successful disconnection from CPK
     */
    fun onServiceDisconnected()

    /**
     * Method is triggered if binding to CPK fails
     *
     * @param reason - reason Integer code for the the failure, see [Errors]
     */
    fun onUnableToBind(reason: Int)
}
