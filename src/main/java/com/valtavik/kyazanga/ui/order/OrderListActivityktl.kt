/*
 * Lists a cooperative's orders fetched from a server and lets a member be identified by card
 * through a Kernel service before creating an order. onCreate fills the shared fields, connects to
 * the Kernel, shows a progress dialog and calls fetchOrders only when the network is available.
 * fetchOrders posts the cooperative id off the main thread and hands the response text to
 * populateOrderList, which parses it into an OrderAdapter. The search menu item calls readCard,
 * whose result comes back through resultLauncher to handleKernelResult, which may open
 * OrderCreateActivity. Order taps open OrderDetailActivity, and the floating button opens farmer
 * selection.
 */
package com.valtavik.kyazanga.ui.order

import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sylatix.compass.model.biometrictoken.AuthenticationType
import com.sylatix.compass.model.card.RegistrationStatusData
import com.valtavik.kyazanga.R
import com.valtavik.kyazanga.adapters.OrderAdapter
import com.valtavik.kyazanga.models.Order
import com.valtavik.kyazanga.models.database.AppDatabase
import com.valtavik.kyazanga.utils.AlertHelper
import com.valtavik.kyazanga.utils.DividerItemDecoration
import com.valtavik.kyazanga.utils.NetworkUtils
import com.valtavik.kyazanga.utils.SessionPreferences
import com.valtavik.kyazanga.utils.CompassKernelUIController.BaseActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class OrderListActivityktl : BaseActivity(), OrderAdapter.OnOrderClickListener,
    AdapterView.OnItemSelectedListener {
    private var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var networkUtils: NetworkUtils? = null
    private var hasInternet = false
    private var sessionManager: SessionPreferences? = null
    private var coopId: String? = null
    private var alertHelper: AlertHelper? = null
    private var database: AppDatabase? = null
    private var orderAdapter: OrderAdapter? = null
    var progressDialog: ProgressDialog? = null
        private set
    private val TAG = OrderListActivityktl::class.java.simpleName
    /**
     * Registered in a property initializer so it exists before the activity reaches STARTED, as
     * the Activity Result API requires; every Kernel result is routed to handleKernelResult.
     */
    private val resultLauncher =
        registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback<ActivityResult> { result ->
                handleKernelResult(
                    result
                )
            })

    /**
     * Asks the Kernel service for its registration-data screen and launches it; the outcome
     * arrives asynchronously in handleKernelResult, not here.
     */
    private fun readCard() {
        try {
            Toast.makeText(this@OrderListActivityktl, "Read card initiated.", Toast.LENGTH_SHORT)
                .show()
            val kernelServiceConsumer = getKernelService()
            // Opens the Kernel screen that reads the member's registration data from the card
            val intentActivity = kernelServiceConsumer?.getRegistrationDataActivityIntent(
                "YOUR_GUID_1",
                "YOUR_GUID_2"
            )
            resultLauncher.launch(intentActivity)
        } catch (e: Exception) {
            // Any exception while building or launching the intent ends here; alertHelper is set
            // in onCreate, which runs before the options menu can call readCard.
            alertHelper!!.showError()
        }
    }

    /**
     * Builds the adapter even when result is null, so a failed or empty fetch shows an empty list.
     * A JSONException thrown mid-loop keeps the orders added before it.
     */
    private fun populateOrderList(result: String?) {
        val orderList: MutableList<Order> = ArrayList()
        if (result != null) {
            try {
                val resultArray = JSONArray(result)
                Log.v(TAG, "Loading Collections...")
                for (i in 0 until resultArray.length()) {
                    val orderJson = resultArray.getJSONObject(i)
                    val order = Order()
                    order.id = orderJson.getInt("id")
                    // The raw server date goes through alertHelper.formatDate, so the list shows
                    // that helper's format rather than the server's text.
                    order.orderDate = alertHelper!!.formatDate(orderJson.getString("order_date"))
                    // getString turns the value into text, so this parses whether "member" arrives
                    // as a nested object or as a string holding JSON.
                    val memberObj = JSONObject(orderJson.getString("member"))
                    order.memberId = memberObj.getString("id")
                    // Surname comes first, so surname "Doe" and first_name "Jane" give "Doe Jane".
                    order.memberName =
                        memberObj.getString("surname") + " " + memberObj.getString("first_name")
                    order.orderNumber = orderJson.getString("order_reference")
                    order.amount = orderJson.getString("order_price")
                    order.status = orderJson.getString("status")
                    orderList.add(order)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // A new adapter is built on every call, including with an empty list when parsing failed
        // or result was null.
        orderAdapter = OrderAdapter(this, orderList, this)
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.addItemDecoration(DividerItemDecoration(this))
        recyclerView!!.setAdapter(orderAdapter)
        layoutManager = LinearLayoutManager(this)
        recyclerView!!.setLayoutManager(layoutManager)
    }

    /**
     * Runs one anonymous AsyncTask: doInBackground posts the request and returns the response text
     * or null, and onPostExecute hands that to populateOrderList on the main thread.
     */
    private fun fetchOrders() {
        object :
            AsyncTask<String?, String?, String?>() {
            protected override fun doInBackground(vararg params: String?): String? {
                val transactionObject = JSONObject()
                var bufferedReader: BufferedReader? = null
                try {
                    // JSONObject.put with a null value removes the key, so when no coop_id
                    // preference exists the body sent is just {}.
                    transactionObject.put("cooperative", coopId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Will contain the raw JSON response as a string.
                var ordersJsonStr: String? = null
                var urlConnection: HttpURLConnection? = null
                try {
                    val baseUrl = URL("https://orders.example/endpoint/order/list/")
                    urlConnection = baseUrl.openConnection() as HttpURLConnection
                    urlConnection.setDoOutput(true)
                    urlConnection.setRequestMethod("POST")
                    urlConnection.setRequestProperty("Content-Type", "application/json")
                    urlConnection.setRequestProperty("Accept", "application/json")
                    // The session token is sent as "Token <value>"; an absent or rejected token
                    // surfaces as an IOException below and a null result.
                    urlConnection.setRequestProperty(
                        "Authorization",
                        "Token " + sessionManager!!.getStringPref("token")
                    )

                    // The body is flushed before getInputStream, which sends the request and waits
                    // for the reply; a status of 400 or above makes getInputStream throw
                    // IOException, caught below.
                    val bufferedWriter =
                        BufferedWriter(OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"))
                    bufferedWriter.write(transactionObject.toString())
                    bufferedWriter.flush()


                    // InputStream is responsible to read the data
                    val inputStream = urlConnection.getInputStream()

                    // StringBuffer object will contain the completely
                    // response coming back from the server
                    val buffer = StringBuffer()
                    if (inputStream == null) {
                        // Nothing to do.
                        return null
                    }

                    // Wraps the buffer stream and helper class which
                    // cuts data in term of line from the data of buffer
                    bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    var line: String? = bufferedReader.readLine()
                    while ((line != null)) {
                        // trimIndent removes the template's indentation together with the line's
                        // own leading whitespace, so a non-blank line "  [{...}]" is appended as
                        // "[{...}]" plus a newline.
                        buffer.append(
                            """
                        $line
                        
                        """.trimIndent()
                        )
                        line = bufferedReader.readLine()
                    }
                    // An empty reply returns null, which populateOrderList turns into an empty
                    // list.
                    if (buffer.length == 0) {
                        // Stream was empty.  No point in parsing.
                        return null
                    }
                    ordersJsonStr = buffer.toString()
                    Log.i(TAG, ordersJsonStr)
                } catch (e: IOException) {
                    e.printStackTrace()
                    return null
                } finally {
                    // The finally block also runs on the early null returns, so the connection is
                    // disconnected on every path.
                    urlConnection?.disconnect()
                    try {
                        bufferedReader?.close()
                    } catch (exc: IOException) {
                        Log.e(TAG, "Error closing stream", exc)
                    }
                }
                return ordersJsonStr
            }

            protected override fun onPostExecute(result: String?) {
                // A screen destroyed meanwhile (closed or rotated) has no window for its dialog or list.
                if (isDestroyed) return
                // The dialog is cancelable, so the user may already have dismissed it; dismissing
                // a dialog that is not showing does nothing.
                progressDialog!!.dismiss()
                populateOrderList(result)
            }
        }.execute()
    }

    /**
     * Opens OSelectFarmerActivity without waiting for a result; the view argument comes from the
     * floating button's listener.
     */
    private fun startFarmerSelection(view: View?) {
        val intent =
            Intent(this@OrderListActivityktl, OSelectFarmerActivity::class.java)
        startActivity(intent)
    }

    /**
     * Branch order decides the outcome: unregistered members stop first, then BIO wins over any
     * other method, so {BIO, PASSCODE} takes the biometric path, {CARD_PRESENT} alone shows the
     * CardWrite error, and {PASSCODE, CARD_PRESENT} reaches the passcode branch, which only logs.
     */
    private fun handleKernelResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // The cast expects a RegistrationStatusData under the "data" extra of a successful
            // result.
            val data = result.data?.extras?.get("data") as RegistrationStatusData
            if (!data.isRegisteredInProgram) {
                Log.e(TAG, "User not registered in program. Register user first.")
            } else if (data.authMethods.authType.contains(AuthenticationType.BIO)) {
                Log.d(
                    TAG,
                    "User has biometric authentication. Authenticating via biometrics RID: " + data.rId
                )
                // The card's RID is matched against the local database through productDao; a null
                // database or no match both give null here.
                val product = database?.productDao()?.findByRId(data.rId)
                Log.d(TAG, "User: $product")
                if (product == null) {
                    alertHelper?.showAlert("Error", "No member on this device holds the card RID: " + data.rId)
                    return
                }
                // The matched record's fields become the extras that OrderCreateActivity reads:
                // categoryId as "id", tags as "member_id", and sku and barcode joined by a space
                // as "name".
                val intent = Intent(this@OrderListActivityktl, OrderCreateActivity::class.java)
                intent.putExtra("id", product.categoryId)
                intent.putExtra("member_id", product.tags)
                intent.putExtra("is_member", true)
                intent.putExtra("name", product.sku + " " + product.barcode)
                startActivity(intent)
            } else if (!data.authMethods.authType.contains(AuthenticationType.PASSCODE) && data.authMethods.authType.contains(
                    AuthenticationType.CARD_PRESENT
                )
            ) {
                Log.e(TAG, "CardWrite function was incomplete. Contact the admin")
                alertHelper?.showAlert("Error", "CardWrite function was incomplete. Contact the admin")
            } else if (data.authMethods.authType.contains(AuthenticationType.PASSCODE)) {
                Log.d(
                    TAG,
                    "User has passcode authentication. Authenticating using passcode: RID: " + data.rId
                )
            }
        } else {
            // Missing extras fall back to code 0 and an empty message, so the alert still appears
            // when the Kernel returns no details.
            val errorCode = result.data?.extras?.getInt("error_code") ?: 0
            val errorMessage = result.data?.extras?.getString("error_msg") ?: ""
            Log.e(TAG, "Error calling Kernel API. Code: $errorCode Message: $errorMessage")
            alertHelper?.showAlert("Error", "Error calling Kernel API. Code: $errorCode Message: $errorMessage")
        }
    }

    /**
     * Only the numeric order id is passed; OrderDetailActivity receives nothing else about the
     * order.
     */
    override fun onOrderClick(order: Order) {
        val intent = Intent(this@OrderListActivityktl, OrderDetailActivity::class.java)
        intent.putExtra("order", order.id)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        setTitle("Order List")
        //initializing the variables
        alertHelper = AlertHelper(this, this)
        networkUtils = NetworkUtils()
        // Connectivity is checked once here; a connection that comes back later does not trigger a
        // fetch.
        hasInternet = NetworkUtils.isNetworkAvailable(this)
        database = AppDatabase.getInstance(this)
        sessionManager = SessionPreferences(this)
        // coop_id is read once and used in every request body built by fetchOrders.
        coopId = sessionManager!!.getStringPref("coop_id")
        recyclerView = findViewById(R.id.rvOrder)
        progressDialog = ProgressDialog(this)
        // The callback only logs the outcome; readCard later depends on getKernelService, which
        // this connection is expected to provide.
        connectKernelService("YOUR_GUID_2") { isConnected: Boolean, errorCode: Int?, errorMessage: String? ->
            if (isConnected) {
                Log.d(TAG, "Connected to Kernel successfully")
            } else {
                Log.e(
                    TAG,
                    "Could not connect to Kernel. Code: " + errorCode + ". Message: " + errorMessage
                )
            }
        }


        //Configure a progress dialog.
        progressDialog!!.setMessage("Loading, please wait..")
        // Cancelable lets the user close the dialog with back while the request keeps running.
        progressDialog!!.setCancelable(true)


        // start the farmer selection screen
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener(View.OnClickListener { view: View -> this.startFarmerSelection(view) })

        //Check for Internet connection, display alert if no Internet, else load the orders
        progressDialog!!.show()
        // Without internet the dialog is closed and fetchOrders is skipped, so populateOrderList
        // never runs and the list gets no adapter.
        if (!hasInternet) {
            progressDialog!!.dismiss()
            alertHelper!!.showMessage("Info", "You do not have internet access!")
            return
        }
        fetchOrders()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.collection_menu, menu)
        return true
    }

    /**
     * Both spinner callbacks are empty, so any selection reported through this listener changes
     * nothing.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        val handled: Boolean
        // action_search_farmer starts the card read; every other item, the Up button included,
        // goes to the superclass.
        handled = if (id == R.id.action_search_farmer) {
            readCard()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
        return handled
    }
}
