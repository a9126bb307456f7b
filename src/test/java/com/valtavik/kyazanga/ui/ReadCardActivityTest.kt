/*
 * Drives ReadCardActivity under Robolectric and checks the alert text, the list view and the
 * stored CardNumber rows. Each test empties the Room database first. It then opens the screen with
 * a training session and an empty member list in the intent. Next it taps Read Card and lets the
 * rule's kernel answer. start() idles the main looper, so work the screen posts on creation has
 * run before a test looks at it, such as the kernel connection logged in the first test.
 */
package com.valtavik.kyazanga.ui

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import app.farm.CardNumber
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.support.StandIns
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ReadCardActivityTest {
    @get:Rule val standIns = StandIns()

    /**
     * A getter, so each use asks AppDatabase for its current instance instead of keeping one taken
     * at construction.
     */
    private val dao get() = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).cardNumberDao()

    @Before
    fun emptyDatabase() = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables()

    private fun start(): ReadCardActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReadCardActivity::class.java)
            .putExtra("training_session", "1").putExtra("coop_members", "[]")
        return Robolectric.buildActivity(ReadCardActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Taps Read Card and lets the kernel answer; returns the alert's message. */
    private fun read(screen: ReadCardActivity): String {
        screen.findViewById<android.view.View>(R.id.buttonReadCard).performClick()
        // The alert is read only after the kernel has answered, because the screen shows its
        // result from that answer.
        standIns.kernel.answerNext(screen)
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /**
     * Reads the numbers back through the list's adapter in adapter order; every item is cast to
     * CardNumber.
     */
    private fun listed(screen: ReadCardActivity) = screen.findViewById<ListView>(R.id.listViewCards).adapter
        .let { adapter -> (0 until adapter.count).map { (adapter.getItem(it) as CardNumber).number } }

    @Test
    fun readCardAddsTheNumberAndReadingAgainUpdatesIt() {
        val screen = start()
        assertEquals("Connected to Kernel successfully", ShadowLog.getLogsForTag("ReadCardActivity").last().msg)
        assertEquals("Card CDN-0001 Added.", read(screen))
        assertEquals(listOf("CDN-0001"), listed(screen))
        // A second read of the same number must not add a row: the table still holds one.
        read(screen)
        assertEquals(listOf("CDN-0001"), dao.getAll().map { it.number })
        standIns.kernel.cardNumber = "CDN-0002"
        read(screen)
        assertEquals(listOf("CDN-0001", "CDN-0002"), listed(screen))
    }

    @Test
    fun anUpdateIsWrittenToTheRowFound() {
        // ids with a gap (rows deleted earlier): the stored count + 1 is the id of another card
        listOf(3 to "CDN-0002", 7 to "CDN-0001").forEach { (id, number) -> dao.insert(CardNumber().apply { this.id = id; this.number = number }) }
        val screen = start()
        // The kernel's card number matches the row with id 7, and both rows must come back with
        // their ids and numbers as inserted.
        read(screen)
        assertEquals(listOf(3 to "CDN-0002", 7 to "CDN-0001"), dao.getAll().map { it.id to it.number })
    }

    @Test
    fun aKernelErrorIsShown() {
        // Without that program the kernel replies with an error, and the screen puts its code and
        // message in the alert and lists nothing.
        standIns.kernel.programs.remove("PLACEHOLDER_GUID_1")
        val screen = start()
        assertEquals("Error 300 Message: Unknown program PLACEHOLDER_GUID_1", read(screen))
        assertEquals(emptyList<String>(), listed(screen))
    }
}
