/*
 * Lists the card numbers kept in the app database and adds new ones read through the kernel
 * service. onCreate connects to the kernel with KernelConnectionCallback, loads every stored card
 * into the adapter and wires the read button to the kernel's device-number activity. Its result
 * returns to onActivityResult, which stores the number, reloads the list and shows an alert; a
 * cancelled read shows the kernel's error code and message instead.
 */
package com.valtavik.kyazanga.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.adapters.CardListAdapter;
import com.valtavik.kyazanga.models.Buyer;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.valtavik.kyazanga.utils.CompassKernelUIController;
import com.valtavik.kyazanga.utils.SessionPreferences;
import app.farm.CardNumber;
import app.farm.CardNumberDao;

import java.util.ArrayList;
import java.util.List;

public final class ReadCardActivity extends CompassKernelUIController.BaseActivity {

public static final Companion Companion = new Companion();

private String coopId;

private SessionPreferences preferences;

private String trainingSession;

private String coopMembers;

private ProgressDialog progressDialog;

private AppDatabase database;

private ArrayList<Buyer> cards;

private Button readButton;

private ListView cardsList;

private CardListAdapter cardsAdapter;

private RequestQueue requestQueue;

private AlertHelper alerts;

/**
 * Request code that ties the kernel read back to onActivityResult.
 */
private int REQUEST_READ_CARD = 100345067;
private static final String TAG = ReadCardActivity.class.getSimpleName();


/**
 * Gives KernelConnectionCallback this class's log tag.
 */
public static final String getLogTag() {
   return TAG;
}

/**
 * Inserts only when both the database and its DAO are present, but logs and returns the same card
 * either way.
 */
private final CardNumber saveCard(CardNumber card) {
   AppDatabase db = this.database;
   if (db != null) {
      CardNumberDao cardDao = db.cardNumberDao();
      if (cardDao != null) {
         cardDao.insert(card);
      }
   }

   Log.v("READCARD", "Card number inserted " + card.getNumber());
   return card;
}

/**
 * Reloads every row so the adapter shows the latest insert or update; with no database or DAO the
 * adapter gets null.
 */
private final void refreshCardList() {
   AppDatabase db = this.database;
   CardNumberDao cardDao;
   List<CardNumber> cardNumbers;
   if (db != null && (cardDao = db.cardNumberDao()) != null) {
      cardNumbers = cardDao.getAll();
   } else {
      cardNumbers = null;
   }

   this.cardsAdapter.updateCards(cardNumbers);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   super.onActivityResult(requestCode, resultCode, data);
   if(requestCode == REQUEST_READ_CARD) {
      if (resultCode == Activity.RESULT_OK) {
         String cardNumber = null;
         if (data != null) {
            cardNumber = data.getStringExtra("data");
         }

         Log.e(ReadCardActivity.TAG, "Data "+cardNumber);

         AppDatabase db = this.database;
         CardNumberDao countDao;
         List<CardNumber> storedCards;
         Integer cardCount;
         // The new id is the stored count plus one: with 3 cards stored, the new card gets id 4.
         // If the count can't be read, the id stays null.
         if (db != null && (countDao = db.cardNumberDao()) != null && (storedCards = countDao.getAll()) != null) {
            cardCount = storedCards.size() + 1;
         } else {
            cardCount = null;
         }

         CardNumber card = new CardNumber();
         card.setId(cardCount);
         card.setNumber(cardNumber);

         // Check if the card number exists

         CardNumber previousNumber = null;
         if (database != null) {
            CardNumberDao lookupDao = database.cardNumberDao();
            if (lookupDao != null) {
               previousNumber = lookupDao.findByNumber(cardNumber);
            }
         }

         // A number already on file keeps its stored id and is updated in place, so the list gains
         // no row and the count-based id is dropped.
         if(previousNumber != null){
            card.setId(previousNumber.getId());
            // Update card
            if (database != null) {
               CardNumberDao updateDao = database.cardNumberDao();
               if (updateDao != null) {
                  updateDao.update(card);
               }
            }
         }else{
            // New Card
            card = saveCard(card);
         }

         // Reload the card list
         refreshCardList();

         if (alerts != null) {
            alerts.showAlert("Card Read", "Card " + card.getNumber() + " Added.");
         }

      } else if(resultCode == Activity.RESULT_CANCELED){
         if(data != null) {
            Bundle extras = data.getExtras();
            // Both error extras must be present, otherwise a cancelled read shows nothing; a
            // missing int code reads as 0.
            if (extras != null && extras.containsKey("error_code") && extras.containsKey("error_msg")) {
               int errorCode = extras.getInt("error_code", 0);
               String errorMessage = extras.getString("error_msg");
               Log.e(TAG, "Error " + errorCode + " Message: " + errorMessage);
               if (alerts != null) {
                  alerts.showAlert("Error", "Error " + errorCode + " Message: " + errorMessage);
               }
            }
         }
      }
   }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_read_card);

      this.alerts = new AlertHelper(this);

      this.cardsList = this.findViewById(R.id.listViewCards);
      this.readButton = this.findViewById(R.id.buttonReadCard);
      this.readButton.setOnClickListener(v -> {
         try {
            // The kernel activity returns the number in the data extra, or error extras on cancel.
            startActivityForResult(getKernelService().getConsumerDeviceNumberActivityIntent("PLACEHOLDER_GUID_1"), REQUEST_READ_CARD);
         } catch (RemoteException e) {
            Log.e(TAG, "Read card: " + e.getMessage());
         }
      });

      this.requestQueue = Volley.newRequestQueue(this);

      this.preferences = new SessionPreferences(this);

      this.progressDialog = new ProgressDialog(this);

      Intent intent = this.getIntent();
      this.trainingSession = intent.getStringExtra("training_session");
      this.coopMembers = intent.getStringExtra("coop_members");

      // The callback only logs the connection outcome; the read button does not check it.
      connectKernelService("YOUR_APP_ID", KernelConnectionCallback.INSTANCE);

      Log.v(TAG, "KTL MEMBERS " + this.coopMembers);

      // Save and use the values on the class
      this.coopId = this.preferences.getStringPref("coop_id");


      // Open the database
      database = AppDatabase.getInstance(this);

      // Cards
      cards = new ArrayList<Buyer>();

      // Cards
      List<CardNumber> cards_records = null;
      // Get the records from the database
      if(database != null){
         CardNumberDao cardDao = database.cardNumberDao();
         if (cardDao != null) {
            cards_records = cardDao.getAll();
         }
      }
      // cards_records stays null when the database or DAO is missing, and the adapter is built
      // with it either way.
      this.cardsAdapter = new CardListAdapter(this, cards_records);

      Log.v(TAG, " Count numbers" + cards_records.size());

      this.cardsList.setAdapter(this.cardsAdapter);

   }

   public static final class Companion {


      private Companion() {
      }
   }
}
