/*
 * Exercises the training flow under Robolectric: a session list, a session form, and an attendance
 * screen that collects members by phone search or card read and saves them with a GPS fix. Before
 * each test, loggedIn() stores a session token and cooperative id in shared preferences and puts a
 * thematic area in the local database, so the activities find a logged-in cooperative. Screens are
 * chained by taking the intent an activity started from its shadow and building that activity with
 * start(). Work done off the main thread is awaited with StandIns.waitFor, or by idling the main
 * looper, before anything is asserted.
 */
package com.valtavik.kyazanga.ui.training

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.farm.County
import app.farm.Product
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.support.StandIns
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
class TrainingTest {
    /**
     * A JUnit rule, so it wraps every test; its kernel property answers the card reads that the
     * attendance screen launches.
     */
    @get:Rule
    val standIns = StandIns()

    /**
     * A getter, so the application is fetched on each use rather than once when the test instance
     * is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Logged in as agent1 of cooperative 1, with the thematic areas synced, as the home screen leaves it. */
    @Before
    fun loggedIn() {
        val c = URL("https://backend.example/endpoint/login/").openConnection() as HttpURLConnection
        // Setting doOutput and writing a body makes HttpURLConnection send a POST; reading
        // inputStream then completes the request and yields the login reply, whose token field is
        // kept.
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.write("""{"username":"agent1","password":"kyazanga123"}""".toByteArray())
        val token = JSONObject(c.inputStream.reader().readText()).getString("token")
        // commit() writes synchronously, so the token and cooperative id are stored before any
        // activity reads them; post() reads the token back from the same preferences file.
        app.getSharedPreferences("kyazanga_session", Context.MODE_PRIVATE).edit()
            .putString("token", token).putString("coop_id", "1").commit()
        // Area id 1 is the thematic_area that the attendance() intents name.
        AppDatabase.getInstance(app).thematicAreaDao().insert(County().apply { id = 1; name = "Post-harvest handling" })
    }

    /**
     * Builds whichever activity class the intent names and runs it through create, start and
     * resume, so an intent captured from nextStartedActivity can be opened; an intent without an
     * explicit component fails on the !!.
     */
    private fun <T : Activity> start(intent: Intent): T =
        @Suppress("UNCHECKED_CAST") (Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get())

    /**
     * The list is filled only once its load finishes, so the adapter is awaited first; measuring
     * and laying out the RecyclerView then creates the row view holders, which
     * findViewHolderForAdapterPosition returns as null before any layout.
     */
    private fun sessions(list: MainTrainingActivity): RecyclerView = list.findViewById<RecyclerView>(R.id.rvTrainingSession).also { rv ->
        StandIns.waitFor { rv.adapter != null }
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
    }

    /**
     * Each value is split at its first space: for "D 09:00", "D" goes to the date field and
     * "09:00" to the time field, and with no space both fields would get the whole string.
     * Clicking btnTSession submits, and the same activity is returned so the caller can assert on
     * it.
     */
    private fun form(topic: String, start: String, end: String, session: TrainingSessionActivity) = session.apply {
        findViewById<EditText>(R.id.editTextTopic).setText(topic)
        findViewById<EditText>(R.id.editTextSDate).setText(start.substringBefore(' '))
        findViewById<EditText>(R.id.editTextStime).setText(start.substringAfter(' '))
        findViewById<EditText>(R.id.editTextEDate).setText(end.substringBefore(' '))
        findViewById<EditText>(R.id.editTextEtime).setText(end.substringAfter(' '))
        findViewById<Button>(R.id.btnTSession).performClick()
    }

    /**
     * Opens attendance directly with a fixed one-hour session on thematic area 1 and, when given,
     * a JSON array of members to start the list with.
     */
    private fun attendance(members: String? = null) = start<AttendanceActivityKTL>(Intent(app, AttendanceActivityKTL::class.java)
        .putExtra("training_session", """{"topic":"T","thematic_area":"1","training_start":"2024-06-01 09:00:00","training_end":"2024-06-01 10:00:00"}""")
        .putExtra("coop_members", members))

    private fun AttendanceActivityKTL.count() = findViewById<ListView>(R.id.listViewMember).adapter.count

    private fun AttendanceActivityKTL.searchPhone(phone: String) {
        findViewById<EditText>(R.id.acPhoneNumber).setText(phone)
        findViewById<Button>(R.id.buttonSearch).performClick()
    }

    /**
     * Null until some AlertDialog has been shown; the dialog is wrapped in its shadow so its title
     * and message can be read.
     */
    private fun latestAlert() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it) }

    @Test
    fun theListShowsTheCooperativesSessionsAndOpensOneOrANewForm() {
        val list = start<MainTrainingActivity>(Intent(app, MainTrainingActivity::class.java))
        val rv = sessions(list)
        // Only one session is listed for the logged-in cooperative, so row 0 is the only row.
        assertEquals(1, rv.adapter!!.itemCount)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(TrainingSessionActivity::class.java.name, open.component!!.className)
        // Tapping a row passes that session's id as the session_id int extra.
        assertEquals(1, open.getIntExtra("session_id", 0))
        list.findViewById<Button>(R.id.btnNewSession).performClick()
        // The new-session button starts its activity with no extras at all, unlike a row tap,
        // which adds session_id.
        assertNull(shadowOf(list).nextStartedActivity.extras)
    }

    @Test
    fun aNewSessionGoesThroughAttendanceToSaveWithTheGpsFixAndIsListed() {
        // Both location permissions are granted so that the attendance screen accepts the
        // simulated GPS fix below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val session = form("Pruning coffee", "2024-06-01 09:00", "2024-06-01 11:30",
            start(Intent(app, TrainingSessionActivity::class.java)))
        val next = shadowOf(session).nextStartedActivity
        // A new session carries no coop_members extra, so attendance starts with an empty list.
        assertFalse(next.hasExtra("coop_members"))
        val attendance = start<AttendanceActivityKTL>(next)
        // The fix is timestamped now; its coordinates must come back in the gps_location of the
        // saved record.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = -0.0142; longitude = 31.4021; time = System.currentTimeMillis() }
        shadowOf(attendance.getSystemService(LocationManager::class.java)).simulateLocation(fix)

        // Saving with no member shows the empty-list alert instead of saving.
        attendance.menuSave()
        assertEquals("Member list is Empty. Please make sure to select atleast one Member", latestAlert()!!.message)

        // The phone search adds the matching member asynchronously, hence the wait for one row.
        attendance.searchPhone("256772100002")
        StandIns.waitFor { attendance.count() == 1 }
        attendance.menuSave()
        // The second save succeeds and finishes the screen, which then starts the list again with
        // exactly FLAG_ACTIVITY_CLEAR_TOP as its flags.
        StandIns.waitFor { attendance.isFinishing }
        val back = shadowOf(attendance).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.flags)
        val rv = sessions(start(back))
        // The restarted list shows the earlier session plus the new one at position 1, with its
        // topic and a count of one member.
        assertEquals(2, rv.adapter!!.itemCount)
        val row = rv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Pruning coffee", row.findViewById<android.widget.TextView>(R.id.txtTopic).text.toString())
        assertEquals("Members: 1", row.findViewById<android.widget.TextView>(R.id.txtMembers).text.toString())
        // Reads the saved training records back from the backend with the session's token, to
        // check the GPS value stored with them.
        val saved = post("https://training.example/endpoint/training/update/3/")
        // The fix is stored as latitude and longitude joined by a comma: -0.0142 and 31.4021 give
        // "-0.0142,31.4021".
        assertEquals("-0.0142,31.4021", saved.getJSONObject(0).getString("gps_location"))
    }

    /**
     * clickMenuItem returns whether the activity handled the item, so the assertion fails if
     * action_save was not taken.
     */
    private fun AttendanceActivityKTL.menuSave() = assertTrue(shadowOf(this).clickMenuItem(R.id.action_save))

    /**
     * Posts the cooperative id with the stored token in a "Token <value>" Authorization header and
     * parses the reply as a JSON array; if no token is stored, an empty one is sent.
     */
    private fun post(url: String): JSONArray {
        val c = URL(url).openConnection() as HttpURLConnection
        c.doOutput = true
        c.setRequestProperty("Authorization", "Token " + app.getSharedPreferences("kyazanga_session", 0).getString("token", ""))
        c.outputStream.write("""{"cooperative":"1"}""".toByteArray())
        return JSONArray(c.inputStream.reader().readText())
    }

    @Test
    fun anExistingSessionIsLoadedAndPassesItsMembersOn() {
        val session = start<TrainingSessionActivity>(Intent(app, TrainingSessionActivity::class.java).putExtra("session_id", 1))
        val topic = session.findViewById<EditText>(R.id.editTextTopic)
        // The session loads off the main thread, so the form is only checked once the topic has
        // text.
        StandIns.waitFor { topic.text.isNotEmpty() }
        assertEquals("Drying and storing coffee", topic.text.toString())
        // The stored start and end timestamps are split back into separate date and time fields.
        assertEquals("2024-04-10", session.findViewById<EditText>(R.id.editTextSDate).text.toString())
        assertEquals("12:00", session.findViewById<EditText>(R.id.editTextEtime).text.toString())
        session.findViewById<Button>(R.id.btnTSession).performClick()
        val next = shadowOf(session).nextStartedActivity
        // Submitting an existing session puts its id, as a string, inside the training_session
        // JSON it passes on.
        assertEquals("1", JSONObject(next.getStringExtra("training_session")!!).getString("session_id"))
        val attendance = start<AttendanceActivityKTL>(next)
        // Attendance opens with that session's two members already listed.
        assertEquals(2, attendance.count())
        assertEquals("Mukasa", attendance.memberAdapter.getItem(0)!!.displayName)
    }

    @Test
    fun aFailedLoadLeavesTheFormEmpty() {
        // A token the backend rejects makes the session load fail.
        app.getSharedPreferences("kyazanga_session", 0).edit().putString("token", "stale").commit()
        val tasks = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        // A failed load changes nothing on screen to wait for, so the test waits for the AsyncTask
        // pool's completed-task count to rise past its value from before the activity started. It
        // then idles the main looper so that the task's result handling runs.
        val before = tasks.completedTaskCount
        val session = start<TrainingSessionActivity>(Intent(app, TrainingSessionActivity::class.java).putExtra("session_id", 1))
        StandIns.waitFor { tasks.completedTaskCount > before }
        shadowOf(Looper.getMainLooper()).idle()
        // After the failure the topic field stays empty.
        assertEquals("", session.findViewById<EditText>(R.id.editTextTopic).text.toString())
    }

    @Test
    fun aReadCardAddsTheMemberFoundByItsRidAndNothingForAnRidNotStored() {
        AppDatabase.getInstance(app).clearAllTables() // no member row left by an earlier test
        val attendance = attendance()
        attendance.findViewById<Button>(R.id.idOpenList).performClick()
        // Answers the card read that the button launched; the card's RID matches no stored row
        // yet, so nothing is added.
        standIns.kernel.answerNext(attendance)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, attendance.count())
        // Once a row with extra RID-0001 and tags KYZ-0001 is stored, a second read adds one
        // member, whose village holds that tags value.
        AppDatabase.getInstance(app).productDao().insert(Product().apply { id = 1; categoryId = 1; tags = "KYZ-0001"; extra = "RID-0001" })
        attendance.findViewById<Button>(R.id.idOpenList).performClick()
        standIns.kernel.answerNext(attendance)
        StandIns.waitFor { attendance.count() == 1 }
        assertEquals("KYZ-0001", attendance.memberAdapter.getItem(0)!!.village)
    }

    @Test
    fun gpsUpdatesWaitForThePreciseLocationAndStopWhenTheScreenIsDestroyed() {
        val intent = Intent(app, AttendanceActivityKTL::class.java).putExtra("training_session", "{}")
        // With only coarse location granted, the screen asks for fine location first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val coarse = Robolectric.buildActivity(AttendanceActivityKTL::class.java, intent).setup().get()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(coarse).lastRequestedPermission?.requestedPermissions?.get(0))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Destroyed right after setup, so a fix that arrives afterwards must not reach it.
        val screen = Robolectric.buildActivity(AttendanceActivityKTL::class.java, intent).setup().destroy()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = -0.0142; longitude = 31.4021; time = System.currentTimeMillis() })
        shadowOf(Looper.getMainLooper()).idle()
        // bestLatitude is still exactly 0.0, so the fix delivered after destroy was not applied.
        assertEquals(0.0, screen.get().bestLatitude, 0.0)
    }

    @Test
    fun aPhoneSearchAddsTheMemberOnceWithoutTheLocationPermission() {
        // This test grants no location permission.
        val attendance = attendance()
        attendance.searchPhone("256772100001")
        StandIns.waitFor { attendance.count() == 1 }
        // district holds the first_name that goes with this phone in the member JSON of
        // aTappedMemberIsRemovedAfterConfirmation.
        assertEquals("John", attendance.memberAdapter.getItem(0)!!.district)
        attendance.searchPhone("256772100001")
        // Searching the same phone again shows a "Duplicate!" alert and leaves the list at one
        // member.
        StandIns.waitFor { latestAlert()?.title == "Duplicate!" }
        assertEquals(1, attendance.count())
    }

    @Test
    fun aTappedMemberIsRemovedAfterConfirmation() {
        val attendance = attendance("""[{"first_name":"John","surname":"Mukasa","member_id":"KYZ-0001","phone_number":"256772100001","id":"1"},
            {"first_name":"Sarah","surname":"Namutebi","member_id":"KYZ-0002","phone_number":"256772100002","id":"2"}]""")
        val list = attendance.findViewById<ListView>(R.id.listViewMember)
        // performItemClick takes the row view, the position and the id; position 1 is the second
        // member.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The confirmation names the member by first name and phone.
        assertEquals("Are you sure you want to delete Sarah 256772100002", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the removal finish before the list is counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, attendance.count())
        // The first member, KYZ-0001, is the one that remains.
        assertEquals("KYZ-0001", attendance.memberAdapter.getItem(0)!!.village)
    }

    @Test
    fun theFormRefusesAMissingTopicAndAStartAfterTheEnd() {
        // An empty topic stops submission and sets an error on the topic field.
        val noTopic = form("", "2024-06-01 09:00", "2024-06-01 11:00", start(Intent(app, TrainingSessionActivity::class.java)))
        assertNull(shadowOf(noTopic).nextStartedActivity)
        assertNotNull(noTopic.findViewById<EditText>(R.id.editTextTopic).error)

        // A start a day after the end shows "Date Error!" and also stops submission.
        val reversed = form("Pruning", "2024-06-02 09:00", "2024-06-01 11:00", start(Intent(app, TrainingSessionActivity::class.java)))
        assertEquals("Date Error!", latestAlert()!!.title)
        assertNull(shadowOf(reversed).nextStartedActivity)
    }
}
