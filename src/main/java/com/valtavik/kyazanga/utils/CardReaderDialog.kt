/*
 * Shows Android AlertDialogs for two cases: a list summarizing a successful card validation
 * response, and a generic two-button dialog whose buttons run callbacks the caller supplies. The
 * summary is flattened into eight strings, shown through the inner StringListAdapter, and tapping
 * a row toasts that row's text. The summary dialog, the adapter's row inflation and the toast all
 * use the constructor's context, while showAlertDialog builds on the context passed to it.
 */
package com.valtavik.kyazanga.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import com.valtavik.kyazanga.R

class CardReaderDialog(private val context: Context) {

    fun showValidationResult(validationResponse: SharedSpaceValidationDecryptionResponse.Success) {
        // The array has exactly eight slots and every index is filled below, so adding a row means
        // changing this size too.
        val items = Array(8) {""}
        items[0] = "User: ${validationResponse.data.user.firstName} ${validationResponse.data.user.lastName}"
        items[1] = "Mobile Number: ${validationResponse.data.user.mobileNumber}"
        items[2] = "Age: ${validationResponse.data.user.age}"
        items[3] = "Address: ${validationResponse.data.user.address}"
        items[4] = "Collection Information"
        // location is nullable, and when it is null the safe call puts the text "null" into rows 5
        // and 6.
        items [5] = "Collections Paid: ${validationResponse.data.location?.collectionsPaid}"
        items[6] = "Total Amount Paid: ${validationResponse.data.location?.totalAmountPaid}"
        // The separator is an ordinary row, so tapping it also raises a toast.
        items[7] = "----------"

        val adapter = StringListAdapter(items)

        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle("Card Read Successfully")

        // which is the tapped row's position in the same items array the adapter shows, so the
        // click handler reads the matching string.
        alertDialog.setAdapter(adapter) { _, which ->
            onListItemClicked(items, which)
        }

        alertDialog.setPositiveButton("CLOSE") { dialog, which ->
            onCloseClicked()
        }

        alertDialog.create().show()
    }

    fun showAlertDialog(title: String?,
                        message: String?,
                        positiveTextButton: String?,
                        negativeTextButton: String?,
                        positiveButtonCallback: () -> Unit,
                        negativeButtonCallback: () -> Unit,
                        alertDialogContext: Context)
    {
        val alertDialog: AlertDialog? = alertDialogContext.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveTextButton,
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.cancel()
                        // The dialog is cancelled first, then the callback runs.
                        positiveButtonCallback()
                    }
                )
                .setNegativeButton(negativeTextButton,
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.cancel()
                        negativeButtonCallback()
                    }
                )
            // Create the AlertDialog
            builder.create()
        }

        alertDialog?.show()
    }

    private fun onListItemClicked(items: Array<String>, which: Int) {
        // Handle list item click here
        val selectedItem = items[which]
        // For example, tapping row 2 shows "You selected: Age: " followed by the age.
        Toast.makeText(context, "You selected: $selectedItem", Toast.LENGTH_SHORT).show()
    }

    private fun onCloseClicked() {
        // Nothing to do; the dialog dismisses itself
    }

    inner class StringListAdapter(private val items: Array<String>) : BaseAdapter() {

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            // The row position doubles as the item ID.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Each call inflates a new row with no parent, and convertView is not reused.
            val view = LayoutInflater.from(context).inflate(R.layout.custom_list_item, null)
            val textView = view.findViewById<TextView>(R.id.customListTextView)
            val item = getItem(position) as String
            textView.text = item
            return view
        }
    }
}
