/*
 * Robolectric tests for the order screens and the catalogue: the order list, picking a farmer and
 * composing an order, the order detail and its status menu, looking members up by card through
 * standIns.kernel, and adding catalogue items to the cart. Before each test the agent logs in
 * through LoginRequest, and the token and cooperative 1 go into kyazanga_session. Helpers build
 * activities with their class set on the intent and wait for a RecyclerView's adapter to reach a
 * row count. They also force a full layout so any row can be fetched by position, read TextViews
 * by id, and collect the menu items a screen currently shows.
 */
package com.valtavik.kyazanga.ui.order

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.farm.Product
import com.android.volley.toolbox.Volley
import com.jaredrummler.materialspinner.MaterialSpinner
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.support.StandIns
import com.valtavik.kyazanga.ui.LoginRequest
import com.valtavik.kyazanga.ui.order.offline.ItemList
import com.valtavik.kyazanga.ui.order.offline.ShoppingCartActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import unnamed.ItemViewModel
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {
    @get:Rule
    val standIns = StandIns()
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Logs in as agent1 (cooperative 1) and keeps the token and cooperative as the login screen does. */
    @Before
    fun logIn() {
        var reply: JSONObject? = null
        val body = JSONObject().put("username", "agent1").put("password", "kyazanga123")
        Volley.newRequestQueue(app).add(LoginRequest(body, { reply = it }, { throw AssertionError(it) }))
        StandIns.waitFor { reply != null }
        app.getSharedPreferences("kyazanga_session", Context.MODE_PRIVATE).edit()
            .putString("token", reply!!.getString("token")).putString("coop_id", "1").commit()
    }

    /**
     * setClass makes any intent passed in, including one another screen started, target the given
     * type.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Waits until the adapter holds exactly the expected number of rows, then runs pending
     * main-looper work so the rows are bound before they are read.
     */
    private fun Activity.list(id: Int, rows: Int) = findViewById<RecyclerView>(id).also {
        StandIns.waitFor { it.adapter?.itemCount == rows }
        settle()
    }

    private fun RecyclerView.row(i: Int): View {
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        measure(exactly(720), exactly(2000)) // laid out whole, whatever room the screen gives it
        layout(0, 0, 720, 2000)
        // Only laid-out rows have view holders, so the 2000-pixel-tall layout is what makes later
        // positions reachable; !! fails the test for a position that still has none.
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.texts(vararg ids: Int) = ids.map { text(it) }
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity // the latest

    /** The menu items the screen shows for its current state. */
    private fun Activity.shownMenu(): List<String> {
        // The menu is rebuilt on each call, so repeated calls follow state changes such as an
        // accepted order.
        val menu = MenuBuilder(this)
        onCreateOptionsMenu(menu)
        return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
    }

    private fun OrderCreateActivity.addLine(quantity: String) {
        // Sets the quantity and presses Add; the item and unit price are whatever the form shows
        // at that moment.
        findViewById<EditText>(R.id.edtQuantity).setText(quantity)
        findViewById<View>(R.id.btnAdd).performClick()
    }

    @Test
    fun listShowsTheCooperativesOrdersItsButtonOpensTheFarmerPickerAndUpGoesBack() {
        val screen = start(OrderListActivityktl::class.java)
        val orders = screen.list(R.id.rvOrder, 2) // cooperative 2's order is not listed
        // The first row shows the member name with the surname first, the order number, the amount
        // with one decimal and UGX, and the status.
        assertEquals(listOf("Mukasa John", "3a7f9c2e-4b1d-4e8a-a6c5-1f2e3d4c5b6a", "68000.0 UGX", "SHIP"),
            orders.row(0).texts(R.id.txtMember, R.id.txtOrderNumber, R.id.txtAmount, R.id.txtStatus))
        screen.findViewById<View>(R.id.fab).performClick()
        assertEquals(OSelectFarmerActivity::class.java.name, screen.started().component!!.className)
        // Up (not handled by the screen itself) goes to the home screen
        assertEquals("com.valtavik.kyazanga.ui.MainActivity", screen.supportParentActivityIntent!!.component!!.className)
    }

    @Test
    fun aChosenFarmersOrderIsSavedWithTheTotalOfItsRemainingLinesAndListed() {
        val picker = start(OSelectFarmerActivity::class.java)
        // The second farmer's row starts the order form; that started intent is reused to build
        // the form.
        picker.list(R.id.rvFarmer, 3).row(1).findViewById<View>(R.id.memberWrap).performClick()
        val form = start(OrderCreateActivity::class.java, picker.started())
        assertEquals("Namutebi Sarah", form.findViewById<TextView>(R.id.txtMember).text.toString())
        val spinner = form.findViewById<MaterialSpinner>(R.id.spinnerItem)
        // The spinner is filled once the items arrive, and only then is the unit price of 25000
        // checked.
        StandIns.waitFor { spinner.getItems<Any>()?.size == 4 }
        assertEquals("25000", form.findViewById<EditText>(R.id.edtUnitPrice).text.toString())
        form.findViewById<EditText>(R.id.edtOrderDate).setText("2024-06-01")
        // Two lines at the 25000 unit price: quantities 2 and 3 give 50000 + 75000 = 125000.0.
        form.addLine("2")
        form.addLine("3")
        val total = form.findViewById<TextView>(R.id.txtOrderAMount)
        assertEquals("125000.0", total.text.toString())
        settle()
        // Settling first lets the new rows be bound, so row 0's cancel button exists.
        val cancel = form.findViewById<RecyclerView>(R.id.rvOrderCreate).row(0).findViewById<View>(R.id.imgCancel)
        cancel.performClick()
        cancel.performClick() // a second quick tap on the row being removed
        // Removing the first line, quantity 2, leaves 75000.0; the second tap must not also remove
        // the remaining line.
        assertEquals("75000.0", total.text.toString()) // what Save sends as order_price
        // The list still holds a single item decoration after its rows changed.
        assertEquals(1, form.findViewById<RecyclerView>(R.id.rvOrderCreate).itemDecorationCount)

        shadowOf(form).clickMenuItem(R.id.menuSave)
        // Save sends the order and finishes the form; the test waits for the finish and then reads
        // the intent back to the list.
        StandIns.waitFor { form.isFinishing }
        val back = form.started()
        assertEquals(OrderListActivityktl::class.java.name, back.component!!.className)
        // The new order appears as a third row, pending, with the reduced total.
        val orders = start(OrderListActivityktl::class.java, back).list(R.id.rvOrder, 3)
        assertEquals(listOf("Namutebi Sarah", "75000.0 UGX", "PENDING"),
            orders.row(2).texts(R.id.txtMember, R.id.txtAmount, R.id.txtStatus))
    }

    @Test
    fun aFailedMemberFetchIsReportedAndASearchWithNoListDoesNotCrash() {
        // An expired token makes the member fetch fail.
        app.getSharedPreferences("kyazanga_session", Context.MODE_PRIVATE).edit().putString("token", "expired").commit()
        val picker = start(OSelectFarmerActivity::class.java)
        StandIns.waitFor { ShadowAlertDialog.getLatestAlertDialog() !is ProgressDialog } // no longer "Loading"
        assertEquals("Something went wrong. Please try again.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        val menu = MenuBuilder(picker).also { picker.onCreateOptionsMenu(it) }
        (menu.findItem(R.id.action_search).actionView as SearchView).setQuery("Mukasa", true)
        assertNull(picker.findViewById<RecyclerView>(R.id.rvFarmer).adapter)
    }

    @Test
    fun aListDestroyedBeforeItsOrdersArriveIsLeftAlone() {
        val fetch = mutableListOf<Runnable>()
        ShadowPausedAsyncTask.overrideExecutor { fetch.add(it) } // the orders come once the screen is gone
        val list = Robolectric.buildActivity(OrderListActivityktl::class.java,
            Intent(app, OrderListActivityktl::class.java)).setup()
        list.pause().stop().destroy()
        // The queued fetch runs only after destroy, so its result reaches a destroyed activity,
        // which must not set an adapter.
        fetch.forEach { it.run() }
        settle()
        assertNull(list.get().findViewById<RecyclerView>(R.id.rvOrder).adapter)
    }

    @Test
    fun anAddIsRefusedWithoutAQuantityAndBeforeTheItemsHaveLoaded() {
        val member = Intent().putExtra("id", 2).putExtra("name", "Namutebi Sarah")
        val form = start(OrderCreateActivity::class.java, member)
        StandIns.waitFor { form.findViewById<MaterialSpinner>(R.id.spinnerItem).getItems<Any>() != null }
        form.findViewById<EditText>(R.id.edtOrderDate).setText("2024-06-01")
        form.addLine("")
        assertEquals(form.getString(R.string.error_field_required), form.findViewById<EditText>(R.id.edtQuantity).error)
        assertNull(form.findViewById<RecyclerView>(R.id.rvOrderCreate).adapter)

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = start(OrderCreateActivity::class.java, member)
        offline.findViewById<EditText>(R.id.edtOrderDate).setText("2024-06-01")
        offline.addLine("2") // no item to add: an alert, not a crash
        assertEquals("Items not Loaded. Please connect to the internet!",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertNull(offline.findViewById<RecyclerView>(R.id.rvOrderCreate).adapter)
    }

    @Test
    fun theCardOfALocalMemberOpensTheOrderFormForThatMemberAndAnUnknownCardIsReported() {
        val screen = start(OrderListActivityktl::class.java)
        settle() // connected to the kernel
        shadowOf(screen).clickMenuItem(R.id.action_search_farmer)
        standIns.kernel.answerNext(screen) // no member here holds RID-0001 yet
        assertEquals("No member on this device holds the card RID: RID-0001",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        // A local row holding card RID-0001 in extra, server id 1 in categoryId and the names,
        // which the next lookup finds.
        AppDatabase.getInstance(app).productDao().insert(Product().apply {
            extra = "RID-0001"; categoryId = 1; tags = "KYZ-0001"; sku = "Mukasa"; barcode = "John"
        })
        shadowOf(screen).clickMenuItem(R.id.action_search_farmer)
        standIns.kernel.answerNext(screen)
        val form = screen.started()
        assertEquals(OrderCreateActivity::class.java.name, form.component!!.className)
        // The order form receives the server id and the name with the surname first.
        assertEquals(1, form.getIntExtra("id", 0))
        assertEquals("Mukasa John", form.getStringExtra("name"))
    }

    @Test
    fun theDetailShowsTheOrderAndAcceptingAShippedOrderLeavesItToBeCollected() {
        val list = start(OrderListActivityktl::class.java)
        // The first order's detail link; the intent it starts is used to build the detail screen.
        list.list(R.id.rvOrder, 2).row(0).findViewById<View>(R.id.txtViewDetail).performClick()
        val detail = start(OrderDetailActivity::class.java, list.started())
        val lines = detail.list(R.id.recycleViewItems, 2)
        // The line total is the unit price times the quantity: 25000 x 2 = 50000.
        assertEquals(listOf("Maize seed Longe 5 (2 kg)", "25000", "2", "50000"),
            lines.row(0).texts(R.id.txtItem, R.id.txtUnitPrice, R.id.txtQuantity, R.id.txtTotalPrice))
        assertEquals(listOf("Mukasa John", "68000.0", "Lwengo", "Kyazanga Farmers Cooperative"),
            detail.window.decorView.texts(R.id.txtMember, R.id.txtTotalAmount, R.id.txtLocation, R.id.txtCooperative))
        // This order's status is SHIP, as the list showed, and a shipped order offers Accept and
        // Reject.
        assertEquals(listOf("Accept", "Reject"), detail.shownMenu())

        shadowOf(detail).clickMenuItem(R.id.menuAccept)
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // "Updating, please wait.."
        // Accepting shows a progress dialog while the update is sent; once the server answers, the
        // menu switches to Collected and the dialog is dismissed.
        StandIns.waitFor { detail.shownMenu() == listOf("Collected") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theStatusMenuFollowsTheStatusTheServerReports() {
        // Per the test's name, the menu follows each order's status as the server reports it:
        // order 2 shows only Collected, order 3 nothing, and order 1 starts with a non-empty menu.
        val delivered = start(OrderDetailActivity::class.java, Intent().putExtra("order", 2))
        StandIns.waitFor { delivered.shownMenu().isNotEmpty() }
        assertEquals(listOf("Collected"), delivered.shownMenu())
        val pending = start(OrderDetailActivity::class.java, Intent().putExtra("order", 3))
        // An empty menu is also what the screen shows before loading, so the test waits on the one
        // item line instead of on the menu.
        pending.list(R.id.recycleViewItems, 1)
        assertEquals(listOf<String>(), pending.shownMenu())

        val shipped = start(OrderDetailActivity::class.java, Intent().putExtra("order", 1))
        StandIns.waitFor { shipped.shownMenu().isNotEmpty() }
        shadowOf(shipped).clickMenuItem(R.id.menuReject) // a rejected delivery offers nothing more
        StandIns.waitFor { shipped.shownMenu().isEmpty() }
    }

    @Test
    fun theCatalogueSyncsItsItemsAndWhatIsAddedShowsInTheCartWithItsTotal() {
        ItemViewModel.SHARED.viewModelStore.clear() // an empty cart
        val catalogue = start(ItemList::class.java)
        // This button starts the sync; the list waits for four items before checking what was
        // written to the database.
        catalogue.findViewById<View>(R.id.btnSaleProducts).performClick()
        val items = catalogue.list(R.id.recyclerView, 4)
        val db = AppDatabase.getInstance(app)
        // Unit 1, supplier 2 and category 3 are read by id; each stays null until its write has
        // completed.
        val stored = { listOf(db.unitDao().getById(1)?.name, db.supplierDao().findById(2)?.name, db.categoryDao().findById(3)?.name) }
        StandIns.waitFor { null !in stored() } // each written by its own task, after the items
        assertEquals(listOf("kg", "Masaka Farm Supplies", "Tools"), stored())
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // "Please Wait..." is gone

        items.row(2).performClick() // Hand hoe, 18000
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("2")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Checkout starts the cart, and that started intent is reused to build it.
        catalogue.findViewById<View>(R.id.textCheckOut).performClick()
        val cart = start(ShoppingCartActivity::class.java, catalogue.started())
        val rows = cart.list(R.id.recyclerView, 1)
        assertEquals("Hand hoe", rows.row(0).text(R.id.txtItemName))
        // Two hand hoes at 18000 each: 2 x 18000 = 36000, shown with two decimals and UGX.
        assertEquals("Total: 36000.00 UGX", cart.findViewById<TextView>(R.id.tvTotalPrice).text.toString())
    }
}
