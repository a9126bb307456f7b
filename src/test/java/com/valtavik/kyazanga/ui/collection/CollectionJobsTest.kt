/*
 * Exercises the collection screens: both collection lists, the farmer picker and its search, the
 * card search that reads a member through the kernel, and the form that records a collection and
 * opens its receipt. Before each test a LoginRequest is sent directly. Its token, coop id 1 and
 * variation prices are then written to the kyazanga_session preferences the screens read. rows()
 * waits for a list's adapter to fill and then lays the list out at phone size, so its row views
 * exist to inspect.
 */
package com.valtavik.kyazanga.ui.collection

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.ImageView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.farm.Product
import collectionlist.CollectionListActivity
import com.android.volley.toolbox.Volley
import com.amulyakhare.textdrawable.TextDrawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import com.sylatix.compass.model.biometrictoken.AuthenticationType
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.adapters.MemberAdapter2
import com.valtavik.kyazanga.models.Supplier
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.support.StandIns
import com.valtavik.kyazanga.ui.LoginRequest
import kernel.KernelStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class CollectionJobsTest {
    @get:Rule
    val standIns = StandIns()
    private val app = RuntimeEnvironment.getApplication()

    /** Logs in as agent1 and keeps what the login screen keeps for these screens. */
    @Before
    fun login() {
        var reply: JSONObject? = null
        val body = JSONObject().put("username", "agent1").put("password", "kyazanga123")
        Volley.newRequestQueue(app).add(LoginRequest(body, { reply = it }, { throw AssertionError(it) }))
        StandIns.waitFor { reply != null }
        // The token and price list come from the live login reply. Coop 1 is fixed here, and a
        // test that needs a refusal changes it.
        app.getSharedPreferences("kyazanga_session", Context.MODE_PRIVATE).edit().putString("token", reply!!.getString("token"))
            .putString("coop_id", "1").putString("produce_variation_price", reply!!.getString("variation_price")).commit()
    }

    /**
     * setClass keeps any extras a test has put in and points the intent at the screen.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()) =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    private fun rows(activity: Activity, list: Int): RecyclerView {
        val view = activity.findViewById<RecyclerView>(list)
        StandIns.waitFor { (view.adapter?.itemCount ?: 0) > 0 }
        // An explicit measure and a layout at 1080x1920 make the list bind its visible rows, so
        // getChildAt works right after the data arrives.
        view.measure(0, 0)
        view.layout(0, 0, 1080, 1920)
        return view
    }

    /**
     * Reads the latest dialog at once, without waiting; callers wait first when the dialog comes
     * later.
     */
    private fun alert() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun form(quantity: String): CollectionCreateActivity {
        val form = start(CollectionCreateActivity::class.java, Intent().putExtra("id", 1).putExtra("member_id", "KYZ-0001")
            .putExtra("is_member", true).putExtra("name", "Mukasa John"))
        form.findViewById<EditText>(R.id.edtCollectionDate).setText("2024-06-01")
        form.findViewById<EditText>(R.id.edtQuantity).setText(quantity)
        // The click validates the fields and posts the collection; callers check the outcome.
        form.findViewById<TextView>(R.id.btnSaveCollection).performClick()
        return form
    }

    @Test
    fun bothListsShowTheCooperativesCollectionsAndTheirButtonOpensTheFarmerPicker() {
        for (type in listOf(CollectionListActivityktl::class.java, CollectionListActivity::class.java)) {
            val list = start(type)
            val rv = rows(list, R.id.rvCollection)
            // Both list screens must show the same three collections for coop 1.
            assertEquals(3, rv.adapter!!.itemCount)
            assertEquals("Mukasa John", rv.getChildAt(0).findViewById<TextView>(R.id.txtFarmer).text.toString())
            list.findViewById<android.view.View>(R.id.fab).performClick()
            assertEquals(SelectFarmerActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aRefusedDownloadLeavesTheListsEmpty() {
        // An expired token makes each download fail; the screens still set an adapter, only an
        // empty one.
        app.getSharedPreferences("kyazanga_session", Context.MODE_PRIVATE).edit().putString("token", "expired").commit()
        for (type in listOf(CollectionListActivityktl::class.java, CollectionListActivity::class.java, SelectFarmerActivity::class.java)) {
            val list = start(type)
            val rv = list.findViewById<RecyclerView>(if (type == SelectFarmerActivity::class.java) R.id.rvFarmer else R.id.rvCollection)
            StandIns.waitFor { rv.adapter != null }
            assertEquals(0, rv.adapter!!.itemCount)
        }
    }

    /** Reads the card from the list's menu; gives the screen the list then opened, if any. */
    private fun searchCard(): Intent? {
        val list = start(CollectionListActivityktl::class.java)
        shadowOf(list).clickMenuItem(R.id.action_search_farmer)
        standIns.kernel.answerNext(list)
        // An intent aimed at the kernel's package is dropped, so only an app screen is returned.
        return shadowOf(list).nextStartedActivity.takeIf { it.component!!.packageName != KernelStandIn.PACKAGE }
    }

    @Test
    fun cardSearchOpensTheFormForTheMemberOnTheCardOnceStoredHere() {
        // While the member isn't stored locally, the card read opens nothing.
        assertNull(searchCard())
        // A Product row serves as the stored member: extra holds the registration id, tags the
        // member id, and sku and barcode the name parts the form receives, here joined as "Mukasa
        // John".
        AppDatabase.getInstance(app).productDao().insert(Product().apply {
            extra = "RID-0001"; categoryId = 1; tags = "KYZ-0001"; sku = "Mukasa"; barcode = "John"
        })
        val next = searchCard()!!
        assertEquals(CollectionCreateActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("id", 0))
        assertEquals("KYZ-0001", next.getStringExtra("member_id"))
        assertEquals("Mukasa John", next.getStringExtra("name"))
    }

    @Test
    fun passcodeAndCardOnlyMembersAndAKernelErrorGetTheCodesMessages() {
        val holder = standIns.kernel.users["RID-0001"]!!.authTypes
        // A passcode-only holder leaves the screen on its progress dialog with nothing opened.
        holder.clear(); holder += AuthenticationType.PASSCODE
        assertNull(searchCard())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() is ProgressDialog)

        holder.clear(); holder += AuthenticationType.CARD_PRESENT
        assertNull(searchCard())
        assertEquals("CardWrite function was incomplete. Contact the admin", alert())

        // With no registration id on the card, the kernel returns an error, shown with its code
        // and message.
        standIns.kernel.cardRid = null
        searchCard()
        assertTrue(alert().startsWith("Error calling Kernel API. Code: "))
        assertTrue(alert().endsWith("Message: The card is blank"))
    }

    private fun search(picker: Activity, query: String) {
        // The toolbar is found through the decor view; its search action is expanded to reach the
        // SearchView, and the query is submitted.
        val bar = picker.window.decorView.findViewById<Toolbar>(R.id.action_bar)
        (bar.menu.findItem(R.id.action_search).apply { expandActionView() }.actionView as SearchView).setQuery(query, true)
    }

    @Test
    fun aSearchOfflineHasNoListToFilter() {
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val picker = start(SelectFarmerActivity::class.java)
        search(picker, "Namutebi")
        // Offline, no adapter was ever set, so the search has nothing to filter.
        assertNull(picker.findViewById<RecyclerView>(R.id.rvFarmer).adapter)
    }

    @Test
    fun choosingAFarmerFoundBySearchOpensTheFormForThem() {
        val picker = start(SelectFarmerActivity::class.java)
        val rv = rows(picker, R.id.rvFarmer)
        assertEquals(3, rv.adapter!!.itemCount)
        search(picker, "Namutebi")
        // The search filters the adapter in place, so after the count drops the list is laid out
        // again to rebind the first row.
        StandIns.waitFor { rv.adapter!!.itemCount == 1 }
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        rv.getChildAt(0).findViewById<android.view.View>(R.id.memberWrap).performClick()
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(CollectionCreateActivity::class.java.name, next.component!!.className)
        // The chosen row's member is passed with id 2 and the full name.
        assertEquals(2, next.getIntExtra("id", 0))
        assertEquals("Namutebi Sarah", next.getStringExtra("name"))
    }

    @Test
    fun aPickerRowReboundToAMemberWithoutAPhotoKeepsTheLetterTile() {
        val release = CountDownLatch(1)
        val slowPhotos = object : RequestHandler() { // the photo server answers only when released
            // Only requests to that host reach this handler, and load blocks on Picasso's worker
            // thread until the latch opens.
            override fun canHandleRequest(data: Request) = data.uri?.host == "members.example"
            override fun load(request: Request, networkPolicy: Int): Result {
                release.await()
                return Result(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK)
            }
        }
        // Installs the built instance as Picasso's static singleton, so code asking for the shared
        // instance gets it; finally clears it and shuts it down.
        val singleton = Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }
        val picasso = Picasso.Builder(app).addRequestHandler(slowPhotos).build()
        singleton.set(null, picasso)
        try {
            // Row 0 has a photo path and row 1 an empty one; the member is otherwise the same.
            val members = listOf("/media/members/m1.png", "").map { photo ->
                Supplier().apply { website = photo; type = "John"; code = "Mukasa"; notes = "KYZ-0001" }
            }
            val picker = Robolectric.buildActivity(Activity::class.java).setup().get()
            val adapter = MemberAdapter2(picker, members) { }
            // A throwaway Activity and RecyclerView serve only to inflate one holder, which is
            // then bound twice.
            val holder = adapter.createViewHolder(RecyclerView(picker).apply { layoutManager = LinearLayoutManager(picker) }, 0)
            adapter.bindViewHolder(holder, 0) // its photo is on the way
            adapter.bindViewHolder(holder, 1) // the row now shows a member without a photo
            // The first photo is released only after the holder shows row 1, so the test sees
            // whether that late photo replaces the row's letter tile.
            release.countDown()
            // Picasso hands results from its worker to the main looper, so the test both idles the
            // looper and sleeps, about 2 s of real time in all.
            repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) } // time to land
            assertTrue(holder.itemView.findViewById<ImageView>(R.id.circleViewCo).drawable is TextDrawable)
        } finally {
            singleton.set(null, null)
            picasso.shutdown()
        }
    }

    @Test
    fun aRecordedCollectionShowsTheMembersTotalsFromTheServer() {
        val form = form("10")
        // Quantity 10 gives 70000.0 in the total field as soon as save is clicked, which means
        // 7000 per unit from the saved price list.
        assertEquals("70000.0", form.findViewById<EditText>(R.id.edtTotalPrice).text.toString())
        StandIns.waitFor { shadowOf(form).peekNextStartedActivity() != null }
        // The receipt is built from the intent the form started, extras included.
        val receipt = start(CollectionDetail::class.java, shadowOf(form).nextStartedActivity)
        fun text(id: Int) = receipt.findViewById<TextView>(id).text.toString()
        assertEquals("Mukasa John", text(R.id.txvMemberName))
        assertEquals("Coffee", text(R.id.txvProduct))
        assertEquals("70000.0", text(R.id.txvTotalAmount))
        // The count and the sum are the member's totals as the server reports them.
        assertEquals("3", text(R.id.txvTotalNumberCollection))
        assertEquals("1470000", text(R.id.totalCollectionAmount))
    }

    @Test
    fun anEmptyQuantityIsRefusedWithTheFieldErrorAndServerRefusalsAreShown() {
        val form = form("")
        // An empty quantity stops the save at the field, and nothing is opened.
        assertEquals(app.getString(R.string.error_field_required), form.findViewById<EditText>(R.id.edtQuantity).error.toString())
        assertNull(shadowOf(form).nextStartedActivity)

        // With the session on coop 2, the server refuses the member.
        app.getSharedPreferences("kyazanga_session", Context.MODE_PRIVATE).edit().putString("coop_id", "2").commit()
        form("5")
        // The progress dialog shows first, and the wait ends once another dialog has replaced it.
        StandIns.waitFor { ShadowAlertDialog.getLatestAlertDialog() !is ProgressDialog }
        assertEquals("Member KYZ-0001 does not belong to this cooperative.", alert())
    }

    @Test
    fun withoutSavedProductsTheFormSaysSo() {
        app.getSharedPreferences("kyazanga_session", Context.MODE_PRIVATE).edit().remove("produce_variation_price").commit()
        form("5")
        // Without the saved price list, the form alerts that products are not set up.
        assertEquals("Products have not been set up. Please Log out and Try again.", alert())
    }
}
