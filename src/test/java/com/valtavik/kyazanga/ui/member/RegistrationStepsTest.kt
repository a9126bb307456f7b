/*
 * Robolectric tests for the two-step registration flow. XBusinessProfile adds business fields to
 * the profile JSON it is given, and XMemberProduct adds breeds and submits everything to the
 * backend. The StartIfNeeded shadow is installed so each step's Back produces a started intent the
 * test can read. A session is seeded before every test. business and breeds build each step with
 * its extras, and submit clicks Next and waits for either a started activity or an alert other
 * than the progress dialog.
 */
package com.valtavik.kyazanga.ui.member

import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.support.StandIns
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StartIfNeeded::class])
class RegistrationStepsTest {
    @get:Rule val standIns = StandIns()

    /**
     * The profile the first step receives. The field-error test removes first_name from it; JUnit
     * makes a new test instance per test, so that removal does not reach the other test.
     */
    private val profile = JSONObject().put("first_name", "Amina").put("surname", "Nakato").put("phone_number", "0772100099")
        .put("gender", "Female").put("district", "1").put("county", "1").put("sub_county", "1").put("village", "2").put("cooperative", "1")

    @Before
    fun session() = Seed.session()

    private fun business(intent: Intent) = Robolectric.buildActivity(XBusinessProfile::class.java, intent).setup().get()

    private fun breeds(businessProfile: String) = Robolectric.buildActivity(XMemberProduct::class.java,
        Intent().putExtra("business_profile", businessProfile)).setup().get()

    /** Next on the breeds step; returns the alert's message once the backend has answered. */
    private fun submit(step: XMemberProduct): String? {
        // Clears earlier alerts so a dialog from a previous submission is not read as this
        // submission's answer.
        ShadowAlertDialog.reset()
        step.findViewById<android.view.View>(R.id.btnNext).performClick()
        // A ProgressDialog is also an AlertDialog, so it is filtered out; without that the wait
        // would end while the request is still in flight.
        fun alert() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is android.app.ProgressDialog }
        StandIns.waitFor { shadowOf(step).peekNextStartedActivity() != null || alert() != null }
        // Null means no alert appeared and the step moved on to another activity.
        return alert()?.let { shadowOf(it).message.toString() }
    }

    @Test
    fun businessThenBreedsRegistersTheMemberAndBackReturnsToTheStepBefore() {
        val first = business(Intent().putExtra("user_profile", profile.toString()))
        first.findViewById<EditText>(R.id.edtBName).setText("Nakato Farm")
        first.findViewById<EditText>(R.id.edtSize).setText("5")
        first.findViewById<CheckBox>(R.id.chkFence).isChecked = true
        // Next passes the profile plus the business fields to XMemberProduct as one JSON string
        // extra, which is kept for building the second step.
        first.findViewById<android.view.View>(R.id.btnNext).performClick()
        val next = shadowOf(first).nextStartedActivity
        assertEquals(XMemberProduct::class.java.name, next.component!!.className)
        val sent = JSONObject(next.getStringExtra("business_profile")!!)

        // Back on the first step brings the existing profile form to the front instead of creating
        // a new one.
        first.findViewById<android.view.View>(R.id.btnBack).performClick()
        assertEquals(XMemberProfile::class.java.name to Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
            shadowOf(first).nextStartedActivity.let { it.component!!.className to it.flags })

        val second = breeds(sent.toString())
        val boxes = second.findViewById<LinearLayout>(R.id.rlcheckboxes)
        // The breed checkboxes are built from the produce_variation list that Seed.session writes,
        // in that list's order.
        assertEquals(listOf("Coffee", "Maize"), (0 until boxes.childCount).map { (boxes.getChildAt(it) as CheckBox).text })
        (boxes.getChildAt(1) as CheckBox).isChecked = true
        // Back from the breeds step targets the business step; the same activity is then still
        // used for the submission.
        second.findViewById<android.view.View>(R.id.btnBack).performClick()
        assertEquals(XBusinessProfile::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)

        // A null result means success: a toast, a CLEAR_TOP start of MemberList, and the step
        // finishing.
        assertNull(submit(second))
        assertEquals("Member registered successfully.", ShadowToast.getTextOfLatestToast())
        val list = shadowOf(second).nextStartedActivity
        assertEquals(MemberList::class.java.name to Intent.FLAG_ACTIVITY_CLEAR_TOP, list.component!!.className to list.flags)
        assertTrue(second.isFinishing)
        val stored = standIns.server.t("members").last() // what the backend received
        // What the backend received: the first name from the profile, the business name and size
        // from the first step, fenced true from the ticked box, paddock false, and only the second
        // checkbox's label as breeds.
        assertEquals(listOf("Amina", "Nakato Farm", "5", true, false, listOf("Maize")),
            listOf("first_name", "business_name", "size", "fenced", "paddock", "breeds").map { stored[it] })
        // the same member again: the backend has it, and says so
        assertEquals("A member with phone number 0772100099 is already registered.", submit(breeds(sent.toString())))
    }

    @Test
    fun fieldErrorsAreShownAndAMissingProfileKeepsTheStepOpen() {
        // Without first_name the backend rejects the submission, and the alert shows its field
        // message followed by a CRLF.
        profile.remove("first_name")
        assertEquals("This field is required.\r\n", submit(breeds(profile.toString())))

        // With no user_profile extra, Next neither starts the breeds step nor finishes this one.
        val step = business(Intent())
        step.findViewById<android.view.View>(R.id.btnNext).performClick()
        assertNull(shadowOf(step).nextStartedActivity)
        assertFalse(step.isFinishing)
    }
}
