/*
 * Drives two screens under Robolectric. The camera test clicks capture, then checks the one media
 * store insert and its MIME type, the toast, and the member form that is started with the image
 * URI. The policy test builds OkoPolicyActivity for farmer 2 twice, first with the default network
 * and then with the active network cleared, and expects an alert only the second time.
 */
package com.valtavik.kyazanga.ui.member

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import com.valtavik.kyazanga.R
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CameraAndPolicyTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun aCaptureIsSavedToTheMediaStoreAndOpensTheMemberForm() {
        val camera = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        // Idling after setup lets the camera finish the work it posted on start before the capture
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        camera.findViewById<View>(R.id.bCapture).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the capture inserted no row or more than one, so a duplicate save also
        // fails the test.
        val saved = shadowOf(RuntimeEnvironment.getApplication().contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI to "image/jpeg",
            saved.uri to saved.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast())
        val form = shadowOf(camera).nextStartedActivity
        assertEquals(XMemberProfile::class.java.name, form.component!!.className)
        assertEquals(saved.uri.toString(), form.getParcelableExtra<Uri>("imageUri").toString().substringBeforeLast('/')) // the entry saved
    }

    @Test
    fun thePolicyScreenAlertsWhenOffline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = Robolectric.buildActivity(OkoPolicyActivity::class.java, Intent().putExtra("farmer", 2)).setup().get()
        assertFalse(online.isFinishing)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        // Only screens built after this line see no active network; the first screen was already
        // built and checked with no alert.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        Robolectric.buildActivity(OkoPolicyActivity::class.java, Intent().putExtra("farmer", 2)).setup()
        // The latest alert is read after the second build, so it is the one the offline screen
        // showed.
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Internet Connection: Internet is Required!", "${shadowOf(alert).title}: ${shadowOf(alert).message}")
    }
}
