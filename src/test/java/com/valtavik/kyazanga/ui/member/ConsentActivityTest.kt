/*
 * Drives ConsentActivity for the member with server id 1 through consent, kernel enrolment and
 * card writing under Robolectric. Helpers chain the flow: accept turns on both consent switches
 * and answers enrolment, press waits for an alert by title and clicks its positive button, and
 * writeCard runs Proceed, the card write and the Success alert before checking that the detail
 * screen was started. Each test follows one path, then checks the kernel's records and the
 * member's row: biometric enrolment, an existing enrolment with a passcode, a write that needs
 * identification first, a decline, and the consent links and switches.
 */
package com.valtavik.kyazanga.ui.member

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sylatix.compass.base.ConsentValue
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ConsentActivityTest {
    @get:Rule val standIns = StandIns()
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        db = Seed.database()
        Seed.member(db, 3, "KYZ-0003", "Peter", "Ssemanda", null) // local id 1: not the server id of John
        Seed.member(db, 1, "KYZ-0001", "John", "Mukasa", null) // local id 2
    }

    /**
     * member_id is the server id 1, which belongs to the second seeded row, so a lookup by local
     * id would show the other member instead.
     */
    private fun open(): ConsentActivity = Robolectric.buildActivity(ConsentActivity::class.java, Intent().putExtra("member_id", 1))
        .setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Reads the opened member's row by server id, so each call sees what the screen has written so
     * far.
     */
    private fun john() = db.productDao().findByCategoryId(1)

    private fun accept(screen: ConsentActivity) {
        screen.findViewById<Switch>(R.id.community_pass_privacy_policy_consent_switch).isChecked = true
        screen.findViewById<Switch>(R.id.community_pass_biometric_consent_switch).isChecked = true
        screen.findViewById<View>(R.id.buttonAccept).performClick()
        // Both switches are set before the click because Accept is visible only with both on, as
        // the last test shows.
        standIns.kernel.answerNext(screen) // biometric enrolment
    }

    /** Waits for the alert titled [title] and presses its positive button. */
    private fun press(title: CharSequence): AlertDialog {
        // Matching on the title keeps an earlier alert that is still the latest from being pressed
        // by mistake.
        StandIns.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == title } == true }
        return ShadowAlertDialog.getLatestAlertDialog().also {
            it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle() // the dialog hands the click on through its handler
        }
    }

    /** The card write after Proceed, the success dialog, and the detail screen of the member's own row. */
    private fun writeCard(screen: ConsentActivity) {
        // The Proceed alert carries the activity's own title, so the helper waits on that title
        // rather than on a fixed string.
        press(screen.title)
        standIns.kernel.answerNext(screen)
        assertEquals("Biometric registration complete.", shadowOf(press("Success")).message)
        assertDetail(screen)
    }

    private fun assertDetail(screen: ConsentActivity) {
        val detail = shadowOf(screen).nextStartedActivity
        // 2 is the local row id of the member opened by server id 1, so the detail screen must
        // receive the row's own id.
        assertEquals(DetailActivityktl::class.java.name to 2, detail.component!!.className to detail.getIntExtra("farmer", 0))
    }

    @Test
    fun acceptEnrolsTheMemberAndWritesTheirCard() {
        val screen = open()
        assertEquals("Create a card for the member: John Mukasa", screen.findViewById<TextView>(R.id.tvMember).text)
        accept(screen)
        assertEquals(ConsentValue.ACCEPT, standIns.kernel.consents["CONSENT-0001"]!!.consentValue)
        // After enrolment the row holds the kernel's RID in extra, the consent id in reference and
        // the registration type in note.
        assertEquals(listOf("RID-0002", "CONSENT-0001", "BIOMETRIC"), john().let { listOf(it.extra, it.reference, it.note) })
        writeCard(screen)
        assertEquals("RID-0002", standIns.kernel.cardRid)
        // After the card write, manufacturer holds the card id and active is false.
        assertEquals(listOf("CDN-0001", false), john().let { listOf(it.manufacturer, it.active) })
    }

    @Test
    fun anExistingEnrolmentCreatesABasicProfileForTheCardWithAPasscode() {
        standIns.kernel.biometricsOf = "RID-0001" // the person captured is already enrolled
        val screen = open()
        accept(screen)
        press("User Existing")
        standIns.kernel.answerNext(screen) // basic registration
        // The row holds RID-0002 after the basic registration, not RID-0001, the id the capture
        // matched.
        assertEquals(listOf("RID-0002", "CONSENT-0001"), john().let { listOf(it.extra, it.reference) })
        press(screen.title)
        standIns.kernel.answerNext(screen) // card write
        StandIns.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == "Enter Passcode" } == true }
        (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as EditText).setText("482913")
        press("Enter Passcode")
        standIns.kernel.answerNext(screen) // passcode write
        assertEquals("Passcode complete.", shadowOf(press("Success")).message)
        assertDetail(screen)
        assertEquals(listOf("RID-0002", "CDN-0001", "BASIC", "482913"),
            listOf(standIns.kernel.cardRid, john().manufacturer, john().note, standIns.kernel.passcode))
    }

    @Test
    fun aWriteWithoutTheBiometricHashesOffersIdentificationThenWrites() {
        val screen = open()
        accept(screen)
        // The hashes are cleared after enrolment, so only the card write that follows is affected.
        standIns.kernel.cachedHashes.clear() // enrolled elsewhere: this device lacks the hashes (763)
        press(screen.title)
        standIns.kernel.answerNext(screen)
        // Accepting identification here makes the next kernel answer an identification; writeCard
        // then repeats the usual Proceed, write and Success path.
        press("Farmer Profile not Found.")
        standIns.kernel.answerNext(screen) // identification, caching the hashes
        writeCard(screen)
        assertEquals("RID-0002", standIns.kernel.cardRid)
    }

    @Test
    fun declineReturnsToTheMembersDetail() {
        val screen = open()
        screen.findViewById<View>(R.id.buttonDecline).performClick()
        // peekNextStartedActivity leaves the intent in place, so assertDetail can still take the
        // same intent next.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(screen).peekNextStartedActivity().flags)
        assertDetail(screen)
    }

    @Test
    fun linksShowTheirTextsAndAcceptShowsOnlyWithBothSwitchesOn() {
        val screen = open()
        for ((link, text) in listOf(R.id.desc_community_pass_biometric_consent to R.string.large_text,
                R.id.desc_community_pass_privacy_policy to R.string.biometric_privacy_notice)) {
            screen.findViewById<View>(link).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The link's dialog is taken as the last fragment added, which is why each one is
            // dismissed before the next link is clicked.
            val dialog = screen.supportFragmentManager.fragments.last() as DialogFragment
            assertEquals(screen.getString(text), shadowOf(dialog.dialog as AlertDialog).message)
            dialog.dismiss()
        }
        val accept = screen.findViewById<View>(R.id.buttonAccept)
        val switches = listOf(R.id.community_pass_privacy_policy_consent_switch, R.id.community_pass_biometric_consent_switch)
            .map { screen.findViewById<Switch>(it) }
        // Each pair sets the privacy then the biometric switch and records whether Accept shows;
        // only true,true shows it, and turning privacy back off, as in false,true, hides it again.
        val seen = listOf(false to false, true to false, true to true, false to true).map { (a, b) ->
            switches[0].isChecked = a
            switches[1].isChecked = b
            accept.visibility == View.VISIBLE
        }
        assertEquals(listOf(false, false, true, false), seen)
    }
}
