/*
 * Opens DetailActivityktl for a seeded member and plays the kernel's replies in turn: the card's
 * registration status, then a read of the program space stored under the program key. Helpers wait
 * for each kernel request or titled alert before acting, so every step runs only once the screen
 * has reached it. The tests cover a readable profile and the Edit button, data that is not a
 * profile object, a card with nothing stored yet that is written and read back, and a card whose
 * RID is not the member's, which leads to biometric identification.
 */
package com.valtavik.kyazanga.ui.member

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.support.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    @get:Rule
    val standIns = StandIns()
    private lateinit var db: AppDatabase
    /**
     * Key of the kernel's programSpace map; the tests seed the card data and read it back under
     * this key.
     */
    private val program = "APP_GUID_PLACEHOLDER_1"

    @Before
    fun setUp() {
        db = Seed.database()
    }

    private fun open(farmer: Int): DetailActivityktl =
        Robolectric.buildActivity(DetailActivityktl::class.java, Intent().putExtra("farmer", farmer)).setup().get()

    /** Waits for the next kernel screen the detail screen opens and lets the kernel stand-in answer it. */
    private fun kernelAnswers(screen: DetailActivityktl) {
        // Waits until the screen has started a kernel request for a result before the kernel
        // answers, so each reply meets the request it belongs to.
        StandIns.waitFor { shadowOf(screen).peekNextStartedActivityForResult() != null }
        standIns.kernel.answerNext(screen)
    }

    private fun dialog(title: String): AlertDialog {
        StandIns.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == title } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * Collects every item of the alert's list adapter, so tests compare the lines the read dialog
     * shows.
     */
    private fun rows(dialog: AlertDialog) = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it) }

    @Test
    fun showsTheMemberAndTheProgramSpaceOfTheirCardAndEditOpensTheForm() {
        val member = Seed.member(db, 1, "KYZ-0001", "John", "Mukasa", "RID-0001")
        // The card data holds a user object and a location object; the read dialog lists the user
        // fields first.
        standIns.kernel.programSpace[program] = """{"user":{"firstName":"John","lastName":"Mukasa","mobileNumber":"0772100001",
            "age":44,"address":"Kyazanga"},"location":{"collectionsPaid":3,"totalAmountPaid":150.5}}"""
        val screen = open(member.id)
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
        assertEquals("John Mukasa KYZ-0001 1990-05-01", "${text(R.id.txtdName)} ${text(R.id.txtdID)} ${text(R.id.txtdDOB)}")
        assertEquals("2 Treasurer", "${text(R.id.txtdfarmGroup)} ${text(R.id.txtdCoop)}")
        assertEquals("Lwengo Bukoto West Kyazanga", "${text(R.id.txtDistrict)} ${text(R.id.txtCounty)} ${text(R.id.txtSubCounty)}")

        kernelAnswers(screen) // registration status: the card holds RID-0001, the member's rId
        kernelAnswers(screen) // program space read
        val read = dialog("Card Read Successfully")
        assertEquals(listOf("User: John Mukasa", "Mobile Number: 0772100001", "Age: 44", "Address: Kyazanga"), rows(read).take(4))
        // Index 6 is the seventh line, which shows totalAmountPaid from the JSON as 150.5.
        assertEquals("Total Amount Paid: 150.5", rows(read)[6])
        read.dismiss()

        screen.findViewById<android.view.View>(R.id.btnEdit).performClick()
        val edit = shadowOf(screen).nextStartedActivity
        assertEquals(XMemberProfile::class.java.name to member.id, edit.component!!.className to edit.getIntExtra("farmer", 0))
        // Edit starts the form for the same local id and finishes the detail screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun programSpaceDataThatIsNotAProfileIsReportedAndTheProgressEnds() {
        val member = Seed.member(db, 1, "KYZ-0001", "John", "Mukasa", "RID-0001")
        // A JSON array where an object is expected makes the parse fail.
        standIns.kernel.programSpace[program] = "[]" // written in another form
        val screen = open(member.id)
        kernelAnswers(screen)
        kernelAnswers(screen) // program space read
        // The test matches only part of the toast text, the BEGIN_OBJECT token the parser
        // expected.
        StandIns.waitFor { ShadowToast.getTextOfLatestToast()?.contains("BEGIN_OBJECT") == true }
        // The latest dialog, the progress shown during the read, must be closed even though the
        // parse failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aCardWithoutTheMembersProgramSpaceIsWrittenOnProceed() {
        val member = Seed.member(db, 1, "KYZ-0001", "John", "Mukasa", "RID-0001")
        val screen = open(member.id)
        kernelAnswers(screen)
        kernelAnswers(screen) // nothing in the program space yet
        // With nothing stored under the key, the screen asks before writing; the positive button
        // leads to a write and then a read back.
        dialog("Program Space").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        kernelAnswers(screen) // program space write
        kernelAnswers(screen) // read back
        assertEquals("User: John Mukasa", rows(dialog("Card Read Successfully"))[0])
        // The written profile stores the mobile number as 256772100009, so the stored JSON is
        // searched for that exact field and value.
        assertTrue(standIns.kernel.programSpace[program]!!.contains("\"mobileNumber\":\"256772100009\""))
    }

    @Test
    fun aCardWithoutAProfileForTheMemberOffersBiometricIdentification() {
        val member = Seed.member(db, 2, "KYZ-0002", "Sarah", "Namutebi", null)
        val screen = open(member.id)
        kernelAnswers(screen) // the card holds RID-0001, not Sarah's profile
        dialog("Farmer Profile not Found.").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Set before the identification is answered, so that answer carries RID-0001.
        standIns.kernel.biometricsOf = "RID-0001"
        kernelAnswers(screen) // identification
        assertEquals("RID-0001", screen.rid)
        // Waiting for this alert is the check that, once identified, the screen goes on to the
        // program space step.
        dialog("Program Space")
    }
}
