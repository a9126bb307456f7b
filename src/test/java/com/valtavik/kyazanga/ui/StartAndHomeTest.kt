/*
 * Covers the app's entry screens under Robolectric: the splash delay, login with its checks and
 * server refusals, the home screen's cooperative picker, tiles, sync and logout, and the card read
 * home starts through the kernel's activities. Robolectric only records the activities a screen
 * starts, so tests build each next screen themselves. next() takes the recorded intents and skips
 * those aimed at the kernel's package. alert() and StandIns.waitFor block until background replies
 * have landed. loggedInHome() is the usual starting point: it signs in as agent1 and builds
 * MainActivity.
 */
package com.valtavik.kyazanga.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.sylatix.compass.model.biometrictoken.AuthenticationType
import com.sylatix.compass.model.biometrictoken.Modality
import com.sylatix.compass.model.card.CardRequest
import com.sun.net.httpserver.HttpServer
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.support.StandIns
import com.valtavik.kyazanga.ui.collection.CollectionListActivityktl
import com.valtavik.kyazanga.ui.member.MemberList
import com.valtavik.kyazanga.ui.order.OrderListActivityktl
import com.valtavik.kyazanga.ui.training.MainTrainingActivity
import com.valtavik.kyazanga.utils.SessionPreferences
import kernel.KernelStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartAndHomeTest {
    @get:Rule
    val standIns = StandIns()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read builds SessionPreferences afresh and sees what the screens wrote
     * since.
     */
    private val prefs get() = SessionPreferences(app)

    /**
     * setup() takes the activity through create, start and resume; the intent simply names the
     * class.
     */
    private fun <T : Activity> start(type: Class<T>) = Robolectric.buildActivity(type, Intent(app, type)).setup().get()

    /** The next screen the activity started, passing over the kernel's screens. */
    private fun next(activity: Activity): Intent? {
        while (true) {
            // Each call pops one intent off the shadow's queue, so intents skipped here are gone
            // for later calls; an empty queue returns null.
            val intent = shadowOf(activity).nextStartedActivity ?: return null
            if (intent.component?.packageName != KernelStandIn.PACKAGE) return intent
        }
    }

    private fun alert(): String {
        // A ProgressDialog also counts as the latest alert dialog, so it is passed over. Only a
        // shown dialog of another kind ends the wait. For that reason tests dismiss an alert
        // before expecting the next one.
        StandIns.waitFor { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog && it.isShowing } }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    private fun login(user: String, password: String): LoginActivity {
        val login = start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.email).setText(user)
        login.findViewById<EditText>(R.id.password).setText(password)
        // The click only starts the sign-in; callers wait for the outcome themselves, because the
        // reply arrives asynchronously.
        login.findViewById<View>(R.id.email_sign_in_button).performClick()
        return login
    }

    private fun loggedInHome(): MainActivity {
        val login = login("agent1", "kyazanga123")
        // The login screen finishes once the reply has been handled, the sign that the session was
        // stored.
        StandIns.waitFor { login.isFinishing }
        next(login) // the home screen the login opened: started here as the host would
        return start(MainActivity::class.java)
    }

    @Test
    fun splashOpensLoginAfterItsDelay() {
        val splash = start(SplashScreen::class.java)
        // Before the delay has passed, the splash has started nothing.
        assertNull(next(splash))
        // Advancing the paused main looper by 3000 ms runs the splash's delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals(LoginActivity::class.java.name, next(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loginStoresTheSessionAndTheReferenceDataThenOpensHome() {
        val login = login("agent1", "kyazanga123")
        StandIns.waitFor { login.isFinishing }
        // A successful login opens MainActivity and stores the token, cooperative and username in
        // the session, plus reference tables in Room.
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
        assertTrue(prefs.getStringPref("token").isNotEmpty())
        assertEquals("Kyazanga Farmers Cooperative", prefs.getStringPref("coop_name"))
        assertEquals("agent1", prefs.getStringPref("username"))
        val db = AppDatabase.getInstance(app)
        assertEquals("Lwengo", db.districtDao().findById(1).name)
        assertEquals(2, db.itemDao().findById(2).category) // the item's category and supplier ids
        assertEquals(2, db.itemDao().findById(2).supplier)
        assertTrue(db.thematicAreaDao().getAll().any { it.name == "Post-harvest handling" })
        // a logged-in user goes straight home
        assertEquals(MainActivity::class.java.name, next(start(LoginActivity::class.java))!!.component!!.className)
    }

    @Test
    fun loginRefusals() {
        val empty = login("", "secret")
        // An empty username is refused in the form itself: the field shows the required error and
        // no dialog is created.
        assertEquals(app.getString(R.string.error_field_required), empty.findViewById<EditText>(R.id.email).error)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        val wrong = login("agent1", "wrong")
        assertEquals("Unable to log in with provided credentials.", alert())
        // After a refusal the screen stays open with its progress dialog closed, so the user can
        // try again.
        assertTrue(!wrong.isFinishing && !wrong.mProgressDialog.isShowing)
    }

    @Test
    fun theCooperativeIsChosenFromTheSavedListAndChangedFromHome() {
        val home = loggedInHome()
        assertEquals("Kyazanga Farmers Cooperative", home.findViewById<TextView>(R.id.txtCooperative).text.toString())
        home.findViewById<View>(R.id.btnChangeCoop).performClick()
        // The button starts CooperativeActivity; the picker is then built from that same intent.
        val picked = next(home)!!
        assertEquals(CooperativeActivity::class.java.name, picked.component!!.className)

        val picker = Robolectric.buildActivity(CooperativeActivity::class.java, picked).setup().get()
        val list = picker.findViewById<ListView>(R.id.listCooperatives)
        // Position 1 is the second saved cooperative: its id 2 goes into the session and its name
        // comes back in the COOP extra.
        list.performItemClick(list.getChildAt(1), 1, 1)
        assertEquals("2", prefs.getStringPref("coop_id"))
        assertEquals("Lwengo Coffee Growers", shadowOf(picker).resultIntent.getStringExtra("COOP"))

        // Robolectric does not route results between activities, so the picker's result intent is
        // handed to home by hand.
        shadowOf(home).receiveResult(picked, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("Lwengo Coffee Growers", home.findViewById<TextView>(R.id.txtCooperative).text.toString())
        assertEquals("You selected Coop: Lwengo Coffee Growers", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tilesOpenTheirScreens() {
        val home = loggedInHome()
        // Each tile is clicked in turn, and next() takes that tile's intent before the next click.
        for ((tile, screen) in listOf(R.id.btnRegistration to MemberList::class.java, R.id.btnTraining to MainTrainingActivity::class.java,
                R.id.btnCollection to CollectionListActivityktl::class.java, R.id.btnorder to OrderListActivityktl::class.java)) {
            home.findViewById<View>(tile).performClick()
            assertEquals(screen.name, next(home)!!.component!!.className)
        }
    }

    @Test
    fun syncPostsTheStoredCredentialsAndLogoutEndsTheSession() {
        val home = loggedInHome()
        // Removing the stored variations shows that sync writes them back.
        app.getSharedPreferences("kyazanga_session", 0).edit().remove("produce_variation").commit()
        val db = AppDatabase.getInstance(app).apply { clearAllTables() } // what the login stored: Sync refills it
        home.findViewById<View>(R.id.btnsync).performClick()
        assertEquals("Sync Completed.", alert())
        assertTrue(prefs.getStringPref("produce_variation").contains("Robusta"))
        val refilled = { listOf(db.farmerGroupDao().findById(1)?.name, db.districtDao().findById(1)?.name, db.countyDao().findById(1)?.name,
            db.subCountyDao().findById(1)?.name, db.villageDao().findById(1)?.name, db.thematicAreaDao().getAll().firstOrNull()?.name) }
        // The tables may fill after the sync alert has shown, so the test waits until every lookup
        // gives a name.
        StandIns.waitFor { null !in refilled() }
        assertEquals(listOf("Kyetume Women Farmers", "Lwengo", "Bukoto West", "Kyazanga", "Kyetume", "Post-harvest handling"), refilled())

        home.findViewById<View>(R.id.txtLogout).performClick()
        assertEquals(LoginActivity::class.java.name, next(home)!!.component!!.className)
        // Logout leaves an empty token and opens the login screen.
        assertEquals("", prefs.getStringPref("token"))
    }

    @Test
    fun aFailedSyncShowsItsErrorAndNotSyncCompleted() {
        val home = loggedInHome()
        val agent = standIns.server.t("users").first { it["username"] == "agent1" }
        agent.remove("is_admin") // an OK reply whose user lacks a field the sync reads
        home.findViewById<View>(R.id.btnsync).performClick()
        // The reply lacks a field the sync reads, so the generic error is shown and Sync Completed
        // is not.
        assertEquals("Sorry, there seem to be a problem. Try again later", alert())
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        agent["password"] = "changed" // the password was changed on the server
        home.findViewById<View>(R.id.btnsync).performClick()
        // Sync signs in again with the stored credentials, so the server's refusal text reaches
        // the alert.
        assertEquals("Unable to log in with provided credentials.", alert())
    }

    @Test
    fun shortErrorsOfALoginReplyWithoutStatusAreShownWhole() {
        // A 200 reply without a status field. Each error is written on its own line ending in
        // CRLF: the password list gives "No\r\n" and detail gives "Bad\r\n".
        val reply = """{"password":["No"],"detail":"Bad"}""".toByteArray()
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, reply.size.toLong()); it.responseBody.use { out -> out.write(reply) } }
            start()
        }
        System.setProperty("standins.backend.port", server.address.port.toString()) // a backend that answers so
        try {
            login("agent1", "kyazanga123")
            assertEquals("No\r\nBad\r\n", alert())
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
            start(MainActivity::class.java).findViewById<View>(R.id.btnsync).performClick() // with the credentials the sign-in stored
            // Sync shows this reply the same way login did.
            assertEquals("No\r\nBad\r\n", alert())
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }

    /** The home screen reading the program space of the card holder, whom the kernel found registered in the program. */
    private fun homeReadingTheProgramSpace(): MainActivity {
        val home = loggedInHome()
        // Home starts the kernel's read for a result on its own; peeking leaves that intent queued
        // for answerNext.
        StandIns.waitFor { shadowOf(home).peekNextStartedActivityForResult() != null }
        // This first answer is the registration data, after which home asks the kernel for the
        // program space.
        standIns.kernel.answerNext(home)
        return home
    }

    /** Delivers a kernel answer as a device does: a crash it causes ends the app, here the test. */
    private fun crashFree(deliver: () -> Unit) {
        val main = Thread.currentThread()
        val before = main.uncaughtExceptionHandler
        // Any uncaught exception on the main thread is rethrown, so a crash during delivery fails
        // the test; the earlier handler is restored in finally.
        main.setUncaughtExceptionHandler { _, e -> throw e }
        try { deliver() } finally { main.uncaughtExceptionHandler = before }
    }

    @Test
    fun aProgramSpaceThatDoesNotValidateClosesTheReadingDialog() {
        standIns.kernel.programSpace["APP_GUID_PLACEHOLDER_1"] = "John Mukasa" // no card holder data the app reads
        val home = homeReadingTheProgramSpace()
        crashFree { standIns.kernel.answerNext(home) }
        // Even with program-space data the app can't read, the loading dialog closes and no card
        // holder is kept.
        assertFalse(home.loadingDialog!!.isShowing)
        assertNull(home.cardHolder)
    }

    @Test
    fun aProgramSpaceReadReturningNoDataClosesTheReadingDialog() {
        val home = homeReadingTheProgramSpace()
        // Answers the program-space request with RESULT_OK and a null intent, like a read that
        // returned no data.
        crashFree { shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, null) }
        assertFalse(home.loadingDialog!!.isShowing)
    }

    @Test
    fun homeReadsTheCardAndShowsTheCardHoldersProgramSpace() {
        // A program space holding the user object that the app reads into cardHolder.
        standIns.kernel.programSpace["APP_GUID_PLACEHOLDER_1"] =
            """{"user":{"firstName":"John","lastName":"Mukasa","mobileNumber":"256772100001","age":40,"address":"Kyazanga"}}"""
        val home = loggedInHome()
        StandIns.waitFor { shadowOf(home).peekNextStartedActivityForResult() != null }
        standIns.kernel.answerNext(home) // registration data: registered in the program
        standIns.kernel.answerNext(home) // the program space
        // Waits past the progress dialog for the result dialog.
        StandIns.waitFor { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog } }
        assertEquals("Card Read Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertEquals("John", home.cardHolder!!.user.firstName)
    }

    @Test
    fun aCardHolderNotInTheProgramIsOfferedIdentification() {
        val kernel = standIns.kernel
        // RID-0001 no longer has the program, while RID-0002 is registered in it with face
        // biometrics.
        kernel.users["RID-0001"]!!.programs.remove("APP_GUID_PLACEHOLDER_1")
        kernel.users["RID-0002"] = KernelStandIn.User("RID-0002", mutableSetOf("APP_GUID_PLACEHOLDER_1"),
            mutableSetOf(AuthenticationType.BIO), mutableListOf(Modality.FACE))
        kernel.biometricsOf = "RID-0002"
        val home = loggedInHome()
        StandIns.waitFor { shadowOf(home).peekNextStartedActivityForResult() != null }
        kernel.answerNext(home)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Farmer Profile not Found.", shadowOf(dialog).title.toString())
        // Accepting the dialog starts identification, and idling lets the screen post that request
        // before the kernel answers it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        kernel.answerNext(home) // identification: the capture is RID-0002's
        val read = shadowOf(home).nextStartedActivityForResult.intent
        // The read that follows is made for the identified user, so its CardRequest carries
        // RID-0002.
        assertEquals("RID-0002", read.getParcelableExtra<CardRequest>("request")!!.rID)
    }
}
