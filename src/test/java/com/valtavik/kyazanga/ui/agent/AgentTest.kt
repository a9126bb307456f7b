/*
 * Tests the agent profile screen, AgentDetail, and the GPS screen, AgentGPS. The profile is
 * fetched, stored in the agent table with its photo, shown again offline and updated. Coordinates
 * are captured, checked and posted. Each test gets a fresh AppDatabase, has external storage
 * mounted and signs in as agent1 first. fetchedProfile() waits for both the stored photo path and
 * the shown name. gpsScreen() walks the permission and location-settings steps before it simulates
 * a fix, and it waits each time for AgentGPS to start again.
 */
package com.valtavik.kyazanga.ui.agent

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.support.StandIns
import com.valtavik.kyazanga.ui.LoginActivity
import com.valtavik.kyazanga.ui.MainActivity
import com.valtavik.kyazanga.utils.SessionPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AgentTest {
    @get:Rule
    val standIns = StandIns()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, because the database instance is replaced before each test.
     */
    private val agents get() = AppDatabase.getInstance(app).agentDao()

    /**
     * Returns the controller, not the activity, so a test can drive later lifecycle steps or reach
     * the activity it recreates.
     */
    private fun <T : Activity> build(type: Class<T>): ActivityController<T> = Robolectric.buildActivity(type, Intent(app, type)).setup()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun alert(): String {
        StandIns.waitFor { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog && it.isShowing } }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /**
     * A null active network is how the screens here see no internet access.
     */
    private fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /** A new database for each test, and none left to the next (the app keeps one instance per process). */
    @Before @After
    fun newDatabase() = AppDatabase::class.java.getDeclaredField("instance").run { isAccessible = true; (get(null) as AppDatabase?)?.close(); set(null, null) }

    @Before
    fun loginAsAgent1() {
        // Marks an external storage directory mounted; the stored profile photo is later checked
        // as a file with content.
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED)
        val login = build(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.email).setText("agent1")
        login.findViewById<EditText>(R.id.password).setText("kyazanga123")
        login.findViewById<View>(R.id.email_sign_in_button).performClick()
        // Waiting for the login screen to finish means the token and user id are in the session
        // before a test opens a screen.
        StandIns.waitFor { login.isFinishing }
    }

    /** Opens the profile and waits until it is fetched, stored, shown and its photo kept. */
    private fun fetchedProfile(): AgentDetail {
        val detail = build(AgentDetail::class.java).get()
        // One wait is for the stored row with its photo path and one for the name on screen, since
        // either may finish first.
        StandIns.waitFor { agents.findById(2)?.profilePhoto != null }
        StandIns.waitFor { text(detail, R.id.txtdName).isNotEmpty() }
        return detail
    }

    @Test
    fun profileIsFetchedStoredAndShownThenShownFromTheDatabaseOffline() {
        val detail = fetchedProfile()
        assertEquals("Peter Ssemanda (username: agent1) 2", text(detail, R.id.txtdName))
        assertEquals("CM90012345678E 256772000101 -0.0137,31.4062",
            listOf(R.id.txtdNIN, R.id.txtdPhonenumber, R.id.txtdGPS).joinToString(" ") { text(detail, it) })
        val stored = agents.findById(2)!! // under the user id the session keeps, though the profile's own id is 1
        assertEquals("Male Lwengo Kyazanga Harriet Nabirye", "${stored.sex} ${stored.district} ${stored.parish} ${stored.supervisor}")
        // The photo path names a file on disk that has content.
        assertTrue(java.io.File(stored.profilePhoto).length() > 0)
        assertNotNull(detail.findViewById<ImageView>(R.id.imgFarmerProfile).drawable)

        offline()
        // Offline, a fresh screen shows the stored row with no alert.
        val again = build(AgentDetail::class.java).get()
        assertEquals("Peter Ssemanda (username: agent1) 2", text(again, R.id.txtdName))
        assertNull(ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog && it.isShowing })
        StandIns.waitFor { again.findViewById<ImageView>(R.id.imgFarmerProfile).drawable != null } // the kept photo
        // Update still needs the network even when a row is stored.
        again.findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals("You do not have internet access!", alert())
    }

    @Test
    fun offlineWithNothingStoredTellsSo() {
        offline()
        // With nothing stored and no network, the screen only alerts and stores nothing.
        build(AgentDetail::class.java)
        assertEquals("You do not have internet access!", alert())
        assertNull(agents.findById(2))
    }

    @Test
    fun updateFetchesAgainAndUpdatesTheStoredRow() {
        val detail = fetchedProfile()
        // The row is changed locally, so the fetch can be seen to overwrite it both in the table
        // and on screen.
        agents.update(agents.findById(2)!!.apply { sex = "changed" })
        detail.findViewById<View>(R.id.btnUpdate).performClick()
        StandIns.waitFor { agents.findById(2)!!.sex == "Male" && text(detail, R.id.txtdGender) == "Male" }
    }

    /** Answers that can't be stored close the progress dialog; GPS saved without a stored profile shows the server's answer. */
    @Test
    fun profileAnswersThatCannotBeStoredLeaveTheScreenUsable() {
        standIns.server.t("agents")[0]["user"] = "P-2" // no profile for agent1: an answer without an id
        val detail = build(AgentDetail::class.java).get()
        // The answer without an id is shown as an alert, and the progress dialog is closed.
        assertEquals("Error MEssages", alert())
        assertTrue(!detail.progressDialog.isShowing)
        // Here the permission and the GPS provider are set before the screen is built, unlike in
        // gpsScreen().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val gps = build(AgentGPS::class.java).get()
        gps.findViewById<EditText>(R.id.edtGPS).setText("-0.0142,31.4021")
        gps.findViewById<View>(R.id.btnSaveGPS).performClick()
        assertEquals("No field agent profile for this user.", alert())
        standIns.server.t("users")[1]["id"] = "P-2" // a profile whose user id is no number
        detail.findViewById<View>(R.id.btnUpdate).performClick()
        // The update reaches a profile whose user id isn't a number, and the progress dialog must
        // still close.
        StandIns.waitFor { !detail.progressDialog.isShowing }
    }

    /** AgentGPS opened from the profile, first without the location permission, which is then granted; with
     *  [locationOff], location is then turned on in the settings the screen offers. */
    private fun gpsScreen(locationOff: Boolean = false): ActivityController<AgentGPS> {
        val detail = fetchedProfile()
        detail.findViewById<View>(R.id.opeGPS).performClick()
        // The profile starts AgentGPS, and the test builds the screen itself.
        assertEquals(AgentGPS::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        val gps = build(AgentGPS::class.java)
        // On creation the screen asks for fine location and for nothing else.
        val asked = shadowOf(gps.get()).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, !locationOff)
        val before = gps.get()
        // The grant is delivered by calling the callback directly with the request code the screen
        // used.
        before.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        StandIns.waitFor { gps.get() !== before } // the screen starts again with the permission
        if (locationOff) {
            val off = gps.get()
            // With location off, the screen offers its settings, and accepting starts the location
            // settings screen for a result.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Pops started intents until the settings one, dropping any others; if none is found,
            // first() throws.
            val settings = generateSequence { shadowOf(off).nextStartedActivityForResult }.first { it.intent.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS }
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            // Location is turned on before the cancelled result arrives, so the restarted screen
            // finds the provider enabled.
            shadowOf(off).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
            StandIns.waitFor { gps.get() !== off }
        }
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = -0.0142; longitude = 31.4021 }
        // The fix reaches the screen's listener, which writes latitude,longitude into the field:
        // -0.0142 and 31.4021 become "-0.0142,31.4021".
        shadowOf(manager).simulateLocation(fix)
        StandIns.waitFor { text(gps.get(), R.id.edtGPS) == "-0.0142,31.4021" }
        return gps
    }

    @Test
    fun gpsFixIsSavedAndPostedThenHome() {
        val gps = gpsScreen().get()
        // The fix goes into the session under gps_coodinates as soon as it shows.
        assertEquals("-0.0142,31.4021", SessionPreferences(app).getStringPref("gps_coodinates"))
        gps.findViewById<View>(R.id.btnSaveGPS).performClick()
        StandIns.waitFor { gps.isFinishing }
        assertEquals("GPS coordinates updated.", ShadowToast.getTextOfLatestToast())
        val home = shadowOf(gps).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The home intent carries FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags)
        assertEquals("-0.0142,31.4021", agents.findById(2)!!.gpsCoordinates)
        // the server keeps it: the profile fetched again brings it back
        agents.update(agents.findById(2)!!.apply { gpsCoordinates = "" })
        val detail = build(AgentDetail::class.java).get()
        // With the local value cleared, fetching again shows the coordinates came back from the
        // server.
        detail.findViewById<View>(R.id.btnUpdate).performClick()
        StandIns.waitFor { text(detail, R.id.txtdGPS) == "-0.0142,31.4021" && agents.findById(2)!!.profilePhoto != null }
    }

    @Test
    fun locationTurnedOnInTheSettingsThenSavedAndUpdatesStopWithTheScreen() {
        val gps = gpsScreen(locationOff = true)
        gps.get().findViewById<View>(R.id.btnSaveGPS).performClick()
        StandIns.waitFor { gps.get().isFinishing }
        // Ending the lifecycle must unregister the screen's location listener.
        gps.pause().stop().destroy()
        assertTrue(shadowOf(app.getSystemService(LocationManager::class.java)).locationUpdateListeners.isEmpty())
    }

    @Test
    fun malformedCoordinatesAreRefused() {
        val gps = gpsScreen().get()
        val field = gps.findViewById<EditText>(R.id.edtGPS)
        val save = gps.findViewById<View>(R.id.btnSaveGPS)
        // The app itself refuses each of these: a wrong separator, latitude above 90, longitude
        // above 180, three parts and words. The bad value doubles as the assertion message.
        for (bad in listOf("0.35;32.58", "91,32.5", "0.35,181", "0.35,32.58,1", "north,east")) {
            field.setText(bad)
            save.performClick()
            assertEquals(bad, "Coordinates provided are invalid", alert())
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
        }
        field.setText("")
        save.performClick()
        // An empty field gets its own message, not the invalid-coordinates one.
        assertEquals("Please wait for the GPS to be captured", alert())
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // a number the app reads but the server does not: the server's field error is shown
        field.setText("1e1,2")
        save.performClick()
        assertTrue(alert().startsWith("Enter the coordinates as"))
        // After the server's refusal the screen stays open so the field can be corrected.
        assertTrue(!gps.isFinishing)
    }
}
