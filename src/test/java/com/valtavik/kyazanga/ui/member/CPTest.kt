/*
 * Builds CP through Robolectric's full activity lifecycle and compares the messages logged under
 * the MainActivity tag: two matching lines on a normal start, no more after the bound connection
 * reports a disconnect, and an error line as the last one when the kernel's reliantApps no longer
 * holds the app id.
 */
package com.valtavik.kyazanga.ui.member

import android.os.Looper
import com.valtavik.kyazanga.support.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CPTest {
    @get:Rule val standIns = StandIns()

    /**
     * Idling the main looper after setup runs the work posted during start before any test reads
     * the log.
     */
    private fun start() = Robolectric.buildActivity(CP::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun logged() = ShadowLog.getLogsForTag("MainActivity").map { it.msg }

    @Test
    fun connectsToTheKernelAndIgnoresADisconnect() {
        val screen = start()
        // onCreate logs the line before connecting; the callback logs it again once connected
        assertEquals(listOf("Connected to Kernel successfully", "Connected to Kernel successfully"), logged())
        shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections.first().onServiceDisconnected(null)
        assertFalse(screen.isFinishing)
        assertEquals(2, logged().size)
    }

    @Test
    fun logsARefusedConnection() {
        // The id is removed before start, so the kernel refuses the connection from the first
        // attempt and the last logged line carries its code and message.
        standIns.kernel.reliantApps.remove("YOUR_KERNEL_APP_ID")
        start()
        assertEquals("Could not connect to Kernel. Code: 603. Message: Kernel service error", logged().last())
    }
}
