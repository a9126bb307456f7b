/*
 * Registers a new cooperative member or edits an existing one, storing each member as a Product
 * row through memberDao. onCreate binds the views and fills the product, farmer group and district
 * lists from session preferences and the database. Item-selected listeners chain so that choosing
 * a district rebuilds the counties, a county rebuilds the sub-counties and a sub-county rebuilds
 * the villages. For an incoming "farmer" id above zero, loadFarmerRecord fills the form and
 * records the saved location ids, which each listener then selects as it rebuilds its list. The
 * photo comes from a chooser of camera apps and the gallery, is cropped square and is downsampled
 * into imageFile; location fixes fill the GPS field. submitForm reads and validates every field,
 * and saveFarmer inserts or updates the row and starts ContentUpdate before the next screen opens.
 */
package com.valtavik.kyazanga.ui.member;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.Cooperative;
import com.valtavik.kyazanga.models.District;
import com.valtavik.kyazanga.models.SubCounty;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.service.ContentUpdate;
import com.valtavik.kyazanga.utils.MultiSelectionSpinner;
import com.valtavik.kyazanga.utils.NetworkUtils;
import com.valtavik.kyazanga.utils.SessionPreferences;
import com.valtavik.kyazanga.utils.AlertHelper;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.farm.CountyRow;
import app.farm.County2;
import app.farm.District2;
import app.farm.Product;
import app.farm.SubCounty2;
import app.farm.Village;

public class XMemberProfile extends AppCompatActivity
{
    private static final String logTag = "XMemberProfile";


    private static final Integer defaultRequestCode = 11;
    private static final Integer fallbackRequestCode = 21;
    // View references
  
    ProgressDialog progressDialog;

    /**
     * County and sub-county spinners get a new adapter every time their parent selection changes,
     * so their positions mean nothing until the matching id map has been rebuilt.
     */
    private Spinner countySpinner;
    private Spinner subCountySpinner;

    private Spinner farmerGroupSpinner;
    private Spinner villageSpinner;
    /**
     * Items come from the names in the "produce_variation" preference. The selection is read back
     * with getSelectedItemsAsString and restored from a comma-separated list.
     */
    private MultiSelectionSpinner productSpinner;

    /**
     * Each box maps to a Boolean Product column in saveFarmer and loadFarmerRecord: refugee to
     * featured, handicap to inStock, own phone to taxable, wallet to deleted and mobile money to
     * enabled.
     */
    CheckBox refugeeBox;
    CheckBox handicapBox;
    CheckBox ownPhoneBox;
    CheckBox walletBox;
    CheckBox mobileMoneyBox;
    private CheckBox membershipBox;
    private EditText surnameField;
    private EditText firstNameField;
    private EditText otherNameField;
    private EditText dobField;
    private EditText phoneField;
    private EditText emailField;
    private EditText landAcreageField;
    private EditText gpsField;
    private EditText ninField;
    private EditText cardNumberField;

    private Spinner genderSpinner;
    private Spinner landOwnerSpinner;
    private Spinner districtSpinner;
    private Spinner roleSpinner;
    /**
     * Taken from the ImageView's drawable in submitForm, and compressed to PNG bytes by
     * saveFarmer. It stays null until a picture is shown, which makes submitForm refuse to save.
     */
    Bitmap profileBitmap;
    /**
     * These fields are the form values that submitForm copies out of the views. saveFarmer reads
     * only these fields, so they must be filled by submitForm before it runs.
     */
    String surname;
    String firstName;
    String otherName;
    String dateOfBirth;
    String phoneNumber;
    String email;
    String landAcreage;
    Boolean isRefugee=false;
    Boolean isHandicapped=false;
    Boolean ownsPhone=false;
    Boolean createsWallet =false;
    Boolean hasMobileMoney=false;

    /**
     * The ids below hold database ids as decimal strings taken from the id maps. The string "0"
     * means the dashed placeholder is selected.
     */
    String nationalIdNumber;
    String cardNumber;
    String products;
    String gpsCoordinates;
    String gender;
    String farmerGroup;
    String districtId;
    String subCountyId;
    String countyId;
    String village;

    String coopRole;
    String farmerCode;
    String landOwnership;



    /**
     * Checked once in onCreate and not refreshed afterwards.
     */
    Boolean networkAvailable=false;

    //HashMap DataHolders
    HashMap<Integer,Integer> districtIds;
    /**
     * Each map goes from spinner position to database id, with position 0 mapped to 0 for the
     * dashed placeholder. For example, districts with ids 7 and 9 give {0=0, 1=7, 2=9}.
     */
    HashMap<Integer,Integer> countyIds;

    HashMap<Integer,Integer> subCountyIds;
    HashMap<Integer, Integer> villageIds;
    HashMap<Integer,Integer> farmerGroupIds;
    /** The edited member's county, sub-county and village: each listener selects it in the list it rebuilds. */
    Integer savedCountyId, savedSubCountyId, savedVillageId;

    /**
     * Comes from the "farmer" extra. It stays 0 when there is no extra, which means a new member;
     * a value above 0 means the screen edits that row.
     */
    int farmerId;
    AlertHelper alertHelper;
    AlertHelper roleAlerts;
    /**
     * Holds the row id after saveFarmer: the returned insert id, or farmerId on update. submitForm
     * narrows it to int for the next screen's extra.
     */
    long savedFarmerId;

    NetworkUtils connectionChecker;
    Cooperative farmerStore;
    private Button nextButton;
    private Button gpsButton;

    /**
     * Obtained in onCreate before any location call. onDestroy unregisters locationListener from
     * it.
     */
    LocationManager locationManager;
    double longitude;
    double latitude;
    /**
     * Static, so every instance of the activity shares the one handle set by
     * AppDatabase.getInstance in onCreate.
     */
    static AppDatabase database;
    SessionPreferences prefs;
    Boolean membership;
    /**
     * The JPEG that a camera app writes through the FileProvider URI. It is also the crop output,
     * and compressImage overwrites it in place; compressImage returns null on failure, which
     * clears it.
     */
    private File imageFile;
    /**
     * Starts at the current date and time. The date picker opens on its value, and updateDobField
     * formats it.
     */
    Calendar birthCalendar = Calendar.getInstance();
    private ImageView profilePicture;
    ProgressDialog loadingDialog = null;
    String lastMessage = null;
    /**
     * Both are set by bindCamera once the camera provider future completes.
     */
    private Camera camera;
    private ImageCapture imageCapture;
    /**
     * Registered in onCreate, before the activity starts, which the activity result API requires.
     * Results go to handleCaptureResult.
     */
    private ActivityResultLauncher<Intent> imagePickerLauncher;
    private com.google.common.util.concurrent.ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private File mediaDirectory;
    int imageStep = 0;
    /**
     * On each fix it stores the coordinates, then on the UI thread saves them as "lat,long" and
     * shows the preference value in gpsField. A fix at latitude 0.35 and longitude 32.58 is saved
     * as "0.35,32.58".
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            Log.e(logTag, "GPS Provider update "+latitude+","+longitude);
            // Posting keeps the view update on the main thread, whatever thread delivers the fix.
            runOnUiThread(new Runnable() {
                public void run() {
                    // This will be executed on the main thread

                    Log.e(logTag, "-----"+" GPS Provider update "+latitude+","+longitude);

                    // The field below is filled from the "gps_coodinates" preference rather than
                    // from the local doubles, so it shows what saveGpsCoordinates stored.
                    prefs.saveGpsCoordinates(latitude+","+longitude);

                    gpsField.setText(prefs.getStringPref("gps_coodinates"));
                }
            });
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    /**
     * Formats birthCalendar as yyyy-MM-dd with an English locale, so the digits stay ASCII
     * whatever the device language. A date of 5 March 1990 becomes "1990-03-05".
     */
    private void updateDobField() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        dobField.setText(sdf.format(birthCalendar.getTime()));
    }

    /**
     * The same array is used for the check in hasCameraPermissions and for the request with code
     * 101 in onCreate.
     */
    private static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns false at the first permission that is not granted, and true only when every entry in
     * cameraPermissions is granted.
     */
    private boolean hasCameraPermissions() {
        for (String permission : cameraPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a 640x480 preview, a back-lens selector and a minimum-latency ImageCapture, then
     * binds them to this activity's lifecycle. CameraX then opens and closes the camera along with
     * the activity.
     */
    private void bindCamera(@NonNull ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder()
                .setTargetResolution(new Size(640, 480))
                .build();
        // Select back camera
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();
        // Bind use cases to lifecycle
        camera = cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageCapture
        );

    }



    /**
     * The settings dialog does not block, so the second check reports the state from before the
     * user acts on the dialog.
     */
    private boolean ensureLocationEnabled() {
        if (!isLocationProviderEnabled()) {
            showLocationSettingsDialog();
        }

        return isLocationProviderEnabled();
    }



    /**
     * Names the file JPEG_yyyyMMdd_HHmmss_.jpg in the media directory. Two calls within the same
     * second return the same path.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = getMediaDirectory();
        if(storageDir != null) {
            if (! storageDir.exists()) {
                storageDir.mkdirs();
            }
        }

        File image = new File(storageDir,  imageFileName+".jpg");
        String currentPhotoPath = image.getAbsolutePath();
        return image;
    }
    /**
     * Scans the entries linearly and returns the first key whose value equals value. With {0=0,
     * 1=7, 2=9} and value 9 it returns 2.
     */
    private static Object findKeyByValue(HashMap<Integer, Integer> map, Object value) {
        try {
            for (Object key : map.keySet()) {
                if (map.get(key).equals(value)) {
                    return key;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Returns 0, the placeholder position, when value is null or absent. It also returns 0
        // when the map itself is null, because the resulting exception is caught above.
        return 0;
    }

    /**
     * Uses the first external media directory with a "CameraXDemo" subfolder. mkdirs does nothing
     * when the folder already exists.
     */
    private File getMediaDirectory() {
        File mediaDir = getExternalMediaDirs()[0];
        File directory = new File(mediaDir, "CameraXDemo");
        directory.mkdirs(); // Create the directory if it doesn't exist
        return directory;
    }
    /**
     * FEATURE_CAMERA_ANY is true when the device has any camera, front, back or external.
     */
    private boolean hasCameraFeature() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    private boolean isLocationProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Shows the thumbnail Bitmap that a capture app returns in the "data" extra. A result other
     * than RESULT_OK only shows a toast.
     */
    private void handleCaptureResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Get the captured image data from the result
            Intent data = result.getData();
            if (data != null) {
                Bundle extras = data.getExtras();
                // The thumbnail is read from the extras Bundle under the "data" key.
                Bitmap imageBitmap = (Bitmap) extras.get("data");

                if (imageBitmap != null) {
                    profilePicture.setImageBitmap(imageBitmap);
                } else {
                    Toast.makeText(this, "Captured image data is null", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "Image capture was cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without the CAMERA permission it asks through a dialog and requests the permission with code
     * 1; the user then has to tap again. With the permission it offers one explicit capture intent
     * per camera app alongside a gallery picker, and starts the chooser with request code 10001.
     */
    private void requestCameraCapture(View v){

        // Request the camera permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Camera Permission");
            builder.setMessage("Camera Permissions Needed");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 1 is the one onRequestPermissionsResult reports on with a
                    // toast.
                    ActivityCompat.requestPermissions(XMemberProfile.this, new String[]{
                            Manifest.permission.CAMERA
                    }, 1);
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // User refused to grant permission
                }
            });
            builder.create().show();
        } else {
            // This intent is only used to test that some app can capture images; the chooser is
            // built from the intents below.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                Long timestamp = System.currentTimeMillis() / 1000;
                String imageName = timestamp.toString();
                List<Intent> cameraIntents = new ArrayList();
                PackageManager packageManager = getPackageManager();
                Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                List listCam = packageManager.queryIntentActivities(captureIntent, 0);

                // The file is created once, before the loop, so every camera app writes to the
                // same file. onActivityResult also uses that file as the crop source and
                // destination.
                imageFile = createImageFile();
                for (Object res : listCam) {
                    String packageName = (((android.content.pm.ResolveInfo) res).activityInfo.packageName);
                    Intent previewIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    previewIntent.setClassName(((android.content.pm.ResolveInfo) res).activityInfo.packageName, ((android.content.pm.ResolveInfo) res).activityInfo.name);
                    // Other apps are given a content URI from the "<package>.fileprovider"
                    // authority, which has to match a provider declared for the app. File URIs
                    // passed to other apps fail on newer Android versions.
                    previewIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile));
                    previewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    cameraIntents.add(previewIntent);
                }
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");

                //----------Create chooser intent that will include camera and gallery intents and set it as optional inputs----------
                Intent chooserIntent = Intent.createChooser(intent, "Choose Farmer Image");
                // EXTRA_INITIAL_INTENTS puts the camera entries next to the gallery apps in one
                // chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[listCam.size()]));
                // Request code 10001 is matched in onActivityResult, which starts the square crop.
                startActivityForResult(chooserIntent, 10001);

            } else {
                Toast.makeText(this, "Camera app is not available", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Shows Dexter's error name in a toast and takes no other action.
     */
    private void showPermissionError(DexterError error) {
        Toast.makeText(getApplicationContext(), "Permission Error: " + error.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the member back into the form using the same column mapping that saveFarmer writes:
     * model is the district id, code the county, weight the sub-county, region the village, color
     * the farmer group, brand the gender, description the role, categoryName the land ownership,
     * tagline the membership and quantity the products. Change
     * both methods together. The first exception stops filling every remaining field, and it is
     * only printed.
     */
    private void loadFarmerRecord(int farmerId) {
        try {
            Product farmer = database.memberDao().findById(farmerId);

            // Every position defaults to 0, so an absent or unmatched value leaves the
            // placeholder, or the first entry for gender and role.
            int districtPos = 0, countyPos = 0,
                    subCountyPos = 0, villagePos = 0, fgPos = 0, sexPos = 0, rolePos=0;

            // The county list is rebuilt here for the stored district, so countyIds holds that
            // district's counties before countyPos is looked up. The district listener rebuilds it
            // again, and subCountyIds and villageIds are filled only by the spinner listeners, so
            // each listener selects the saved id in the list it builds.
            if (farmer.getModel() != null) {
                districtPos = (int) findKeyByValue(districtIds, Integer.valueOf(farmer.getModel()));
                List<County2> countyList = database.countyDao().findByDistrict(Integer.valueOf(farmer.getModel()));
                String[] counties = new String[countyList.size() + 1];
                countyIds = new HashMap<>();
                countyIds.put(0, 0);
                counties[0] = "------------";
                for (int i = 0; i < countyList.size(); i++) {
                    if (countyList.get(i) != null) {
                        countyIds.put(i + 1, countyList.get(i).getId());
                        counties[i + 1] = countyList.get(i).getName();
                    }
                }
                ArrayAdapter<String> countyAdapter = new ArrayAdapter<>(
                            this,
                            android.R.layout.simple_spinner_item,
                            counties
                            ); // Initializing an ArrayAdapter
                countyAdapter.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item
                    );
                countySpinner.setAdapter(countyAdapter);
            }

            if (farmer.getCode() != null) {
                countyPos = (int) findKeyByValue(countyIds, Integer.valueOf(farmer.getCode()));
                savedCountyId = Integer.valueOf(farmer.getCode());
            }

            if (farmer.getWeight() != null) {
                // While subCountyIds or villageIds is still null, findKeyByValue catches the
                // failure and returns 0. The saved ids set here then drive the selection in the
                // listeners.
                subCountyPos = (int) findKeyByValue(subCountyIds, Integer.valueOf(farmer.getWeight()));
                savedSubCountyId = Integer.valueOf(farmer.getWeight());
            }

            if (farmer.getRegion() != null) {
                villagePos = (int) findKeyByValue(villageIds, Integer.valueOf(farmer.getRegion()));
                savedVillageId = Integer.valueOf(farmer.getRegion());
            }

            if (farmer.getColor() != null) {
                fgPos = (int) findKeyByValue(farmerGroupIds, Integer.valueOf(farmer.getColor()));
            }
            Log.e(logTag,"District "+ districtIds.toString());
            Log.e(logTag,"District "+ countyIds.toString());
            Log.e(logTag,"District "+countyPos);
            Log.e(logTag,"District saved"+ farmer.getModel());

            // The positions 1 and 2 have to match the order of the gender array resource. Any
            // other stored value leaves position 0.
            if (farmer.getBrand().equals("Male")) {
                sexPos = 1;
            }
            if (farmer.getBrand().equals("Female")) {
                sexPos = 2;
            }
            // Positions 1 to 6 follow the order of the coop_role array resource. An unknown or
            // null description leaves 0.
            if (farmer.getDescription()!=null) {
                if (farmer.getDescription().equals("Chairperson")) {
                    rolePos = 1;
                }
                if (farmer.getDescription().equals("Vice")) {
                    rolePos = 2;
                }
                if (farmer.getDescription().equals("Secretary")) {
                    rolePos = 3;
                }
                if (farmer.getDescription().equals("Treasurer")) {
                    rolePos = 4;
                }
                if (farmer.getDescription().equals("Committee Member")) {
                    rolePos = 5;
                }
                if (farmer.getDescription().equals("Member")) {
                    rolePos = 6;
                }
            }
            // The text columns mirror saveFarmer: barcode is the first name, sku the surname, unit
            // the other name, imageUrl the date of birth, stock the email, notes the NIN, title
            // the card number, price the phone and supplierName the acreage.
            firstNameField.setText(farmer.getBarcode());
            surnameField.setText(farmer.getSku());
            otherNameField.setText(farmer.getUnit());
            dobField.setText(farmer.getImageUrl());
            emailField.setText(farmer.getStock());
            ninField.setText(farmer.getNotes());
            cardNumberField.setText(farmer.getTitle());
            phoneField.setText(farmer.getPrice());
            landAcreageField.setText(farmer.getSupplierName());
            // This method runs at the end of onCreate, after every adapter is set, so these
            // selections have lists to index.
            genderSpinner.setSelection(sexPos);
            roleSpinner.setSelection(rolePos);
            // getPosition returns -1 for a value not in the array or for null, and Math.max turns
            // that into the first entry.
            landOwnerSpinner.setSelection(Math.max(0, ((ArrayAdapter<CharSequence>) landOwnerSpinner.getAdapter()).getPosition(farmer.getCategoryName())));
            // saveFarmer writes "true" or "false". parseBoolean gives false for null or any other
            // text.
            membershipBox.setChecked(Boolean.parseBoolean(farmer.getTagline()));
            farmerGroupSpinner.setSelection(fgPos);
            // When this selection is delivered, the district listener rebuilds the county list and
            // selects savedCountyId, which cascades down to villages. The saved ids therefore have
            // to be set before this point.
            districtSpinner.setSelection(districtPos);
            countySpinner.setSelection(countyPos);
            subCountySpinner.setSelection(subCountyPos);
            villageSpinner.setSelection(villagePos);
            farmerCode = farmer.getTags();
            // Splits on commas with any surrounding spaces, so "Maize , Beans" becomes ["Maize",
            // "Beans"].
            String productsArray[] = farmer.getQuantity().split("\\s*,\\s*");
            List<String> productList = new ArrayList<>(Arrays.asList(productsArray));
            productSpinner.setSelection(productList);
            // A null column leaves its box unchecked, as the layout sets it.
            if (farmer.getFeatured()!=null) {
                refugeeBox.setChecked(farmer.getFeatured());
            }
            if (farmer.getInStock()!=null) {
                handicapBox.setChecked(farmer.getInStock());
            }
            if (farmer.getEnabled()!=null) {
                mobileMoneyBox.setChecked(farmer.getEnabled());
            }
            if (farmer.getTaxable()!=null) {
                ownPhoneBox.setChecked(farmer.getTaxable());
            }
            if (farmer.getDeleted()!=null) {
                walletBox.setChecked(farmer.getDeleted());
            }
            // Decodes the stored PNG bytes. An undecodable array gives null and leaves the current
            // picture.
            Bitmap farmerImage = BitmapFactory.decodeByteArray(farmer.getImage(), 0, farmer.getImage().length);
            if (farmerImage!=null) {
                profilePicture.setImageBitmap(farmerImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's details page in system settings, found from a "package:" URI.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Asks for location and storage permissions together. A toast appears when all are granted,
     * and the settings dialog appears when any is permanently denied. Rationale requests continue
     * at once without explaining, and onSameThread delivers the callbacks on the calling thread.
     */
    private void requestLocationPermissions() {

        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Toast.makeText(getApplicationContext(), "All permissions granted!", Toast.LENGTH_SHORT).show();
                        }

                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing at once lets the system dialog appear again instead of
                        // waiting on a rationale screen.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(error -> showPermissionError(error))
                .onSameThread()
                .check();
    }


    /**
     * Used as the negative action of the permissions dialog; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Writes the fields copied by submitForm into a Product using the same column mapping that
     * loadFarmerRecord reads. It updates the row when farmerId is above 0 and inserts otherwise,
     * then starts ContentUpdate.
     */
    private void saveFarmer(  ){
        Product p = new Product();

        // Starting from the stored row keeps the columns this method does not set, such as tags,
        // on update.
        if (farmerId>0) {
            p = database.memberDao().findById(farmerId);

      }

        p.setBarcode(firstName);
        p.setUnit(otherName);
        p.setFeatured(isRefugee);
        p.setInStock(isHandicapped);
        p.setDeleted(createsWallet);
        p.setTaxable(ownsPhone);
        p.setEnabled(hasMobileMoney);

        p.setImageUrl(dateOfBirth);
        p.setBrand(gender);
        p.setStock(email);
        p.setSku(surname);   // Surname
        p.setDescription(coopRole);
        p.setCategoryName(landOwnership);
        p.setTagline(String.valueOf(membership));
        p.setPrice(phoneNumber);
        p.setSupplierName(landAcreage);
        p.setQuantity(products);

        p.setColor(farmerGroup);
        p.setModel(districtId);
        p.setCode(countyId);
        p.setWeight(subCountyId);
        p.setRegion(village);
        p.setNotes(nationalIdNumber);   // NIN
        p.setTitle(cardNumber);
        p.setOrigin(gpsCoordinates);

        // active is set to false on every save, updates included.
        p.setActive(false);
        // Image related columns
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // submitForm checks profileBitmap for null before this runs. PNG output is lossless, so
        // the quality value of 100 does not change it.
        profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        p.setImage(stream.toByteArray());
        p.setStatus(prefs.getStringPref("coop_id"));
        // label and subtitle both get the current timestamp on every save, so an update also
        // rewrites label.
        p.setLabel(alertHelper.getTimestamp());
        p.setSubtitle(alertHelper.getTimestamp());
        if (farmerId>0) {
            // populate DB
            savedFarmerId = farmerId;
            database.memberDao().update(p);
            Log.d(logTag, "Updating Farmer Record");
        }
        else {
            // populate DB
            // The new row id is kept so submitForm can pass it to the next screen.
            savedFarmerId = database.memberDao().insert(p);
        }

        // The service is started after each insert or update, whether or not the network is
        // available.
        Intent updater = new Intent(this, ContentUpdate.class);
        startService(updater);
    }

    /**
     * The positive button opens the system location settings; Cancel only closes the dialog.
     */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location" +
                        " to use this app")
                .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Shown when Dexter reports a permanently denied permission, since the app can no longer
     * request it directly.
     */
    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions Required");
        builder.setMessage("Some permissions are permanently denied. Please enable them from Settings.");
        builder.setPositiveButton("Go to Settings", (dialog, which) -> openAppSettings(dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));
        builder.show();
    }

    /**
     * The provider future completes in the background. The listener runs on the main executor,
     * because binding use cases has to happen on the main thread; failures are only logged.
     */
    private void startCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // listeners for initializing the camera when camera is ready
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindCamera(cameraProvider);
                } catch (Exception e) {
                    Log.e(logTag, "Error starting camera: " + e.getMessage());
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }
    /**
     * Asks a system crop activity for a square 256x256 result returned as data, with request code
     * 2002 matched in onActivityResult.
     */
    private void cropImage(Uri imageUri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(imageUri, "image/*");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", true);
        startActivityForResult(cropIntent, 2002);
    }



    /**
     * Copies every view into the fields and normalises blanks. It then runs the checks in a fixed
     * order and, when all pass, calls saveFarmer, starts the next screen and finishes.
     */
    public void submitForm() {
        surname = surnameField.getText().toString();
        firstName = firstNameField.getText().toString();
        otherName = otherNameField.getText().toString();
        dateOfBirth = dobField.getText().toString();
        phoneNumber = phoneField.getText().toString();
        email = emailField.getText().toString();
        landAcreage = landAcreageField.getText().toString();
        products = productSpinner.getSelectedItemsAsString();

        isRefugee = refugeeBox.isChecked();
        isHandicapped = handicapBox.isChecked();
        ownsPhone = ownPhoneBox.isChecked();
        createsWallet = walletBox.isChecked();
        hasMobileMoney = mobileMoneyBox.isChecked();
        // NIN and card number are upper-cased, so "cm12ab" is stored as "CM12AB".
        nationalIdNumber = ninField.getText().toString().toUpperCase();
        cardNumber = cardNumberField.getText().toString().toUpperCase();
        gpsCoordinates = gpsField.getText().toString();
        // Get the Drawable custom_image
        BitmapDrawable drawable = (BitmapDrawable) profilePicture.getDrawable();
        // Without a drawable, profileBitmap keeps any earlier value, which starts as null and
        // makes the image check below fail.
        if (drawable!=null){
            profileBitmap = drawable.getBitmap();
        }


        // An empty date becomes null, which the alert chain reports as missing. An empty acreage
        // becomes "0", so the column never holds a blank.
        if (dateOfBirth.equals("")){
            dateOfBirth = null;
        }
        if (landAcreage.equals("")){
            landAcreage="0";
        }
        if (genderSpinner.getSelectedItem() != null) {
            gender = genderSpinner.getSelectedItem().toString();
        }

        if (farmerGroupSpinner.getSelectedItem() != null) {
            farmerGroup = farmerGroupSpinner.getSelectedItem().toString();
            // The id string replaces the display name read on the line above; the placeholder
            // gives "0".
            farmerGroup = farmerGroupIds.get(farmerGroupSpinner.getSelectedItemPosition()).toString();
        }
        if (districtSpinner.getSelectedItem() != null) {
            districtSpinner.getSelectedItem().toString();

            // The display text is not kept; only the id from districtIds is stored, with "0" for
            // the placeholder.
            districtId = districtIds.get(districtSpinner.getSelectedItemPosition()).toString();
        }
        if (countySpinner.getSelectedItem() != null) {
            countySpinner.getSelectedItem().toString();

            countyId = countyIds.get(countySpinner.getSelectedItemPosition()).toString();
        }
        if (subCountySpinner.getSelectedItem() != null) {
            subCountySpinner.getSelectedItem().toString();

            subCountyId = subCountyIds.get(subCountySpinner.getSelectedItemPosition()).toString();
        }
        if (villageSpinner.getSelectedItem() != null) {
            village = villageSpinner.getSelectedItem().toString();

            // The village is stored as its id string. A village of "0" does not block saving,
            // since only district, county and sub-county are checked.
            village = villageIds.get(villageSpinner.getSelectedItemPosition()).toString();
        }
        if (roleSpinner.getSelectedItem() != null) {
            coopRole = roleSpinner.getSelectedItem().toString();
        }
        if (landOwnerSpinner.getSelectedItem() != null) {
            landOwnership = landOwnerSpinner.getSelectedItem().toString();
        }
        // The prompt entry "Choose Gender" becomes an empty string, which the alert chain then
        // reports as missing.
        if(gender.equals("Choose Gender")){
            gender = "";     // reset gender in case the dummy value Choose Gender is chosen
        }

        membership = membershipBox.isChecked();

        boolean cancel = false;
        View focusView = null;
        // Reset errors from previous data
        firstNameField.setError(null);
        surnameField.setError(null);

        // When the role prompt is still selected, only this alert shows and no other check runs.
        if (coopRole.equals("Coop Role")){
            // reset role in case not selected
            coopRole="";
            roleAlerts.showAlert("Error","Please Select a Coop Role");
        } else {

            // Every failing field gets its error, and focusView ends on the last one in this
            // order: surname, first name, NIN, phone, NIN format. With an empty surname and a bad
            // phone, focus goes to the phone.
            if (TextUtils.isEmpty(surname)) {
                surnameField.setError(getString(R.string.error_field_required));
                focusView = surnameField;
                cancel = true;
            }
            if (TextUtils.isEmpty(firstName)) {
                firstNameField.setError(getString(R.string.error_field_required));
                focusView = firstNameField;
                cancel = true;
            }

            if (TextUtils.isEmpty(nationalIdNumber)) {
                ninField.setError(getString(R.string.error_field_required));
                focusView = ninField;
                cancel = true;
            }

            // Allows an empty number, or an optional 0 or 256 prefix followed by two digits from
            // the listed sets and seven more digits. "0772123456", "256772123456" and "772123456"
            // all match.
            if (!phoneNumber.isEmpty() && !Pattern.matches("^(((0|256|)[7|3|4][7805691243])\\d{7})$", phoneNumber)) {
                phoneField.setError("Phone Number should be (0|256)7XXXXXXXX");
                focusView = phoneField;
                cancel = true;
            }

            // Non-refugees with a NIN need two letters followed by any twelve characters, 14 in
            // all; "CM1234567890AB" passes. Refugees skip this format check but still need a
            // non-empty NIN.
            if (!isRefugee && !nationalIdNumber.isEmpty() && !Pattern.matches("^[A-Za-z]{2}.{12}$", nationalIdNumber)) {
                ninField.setError("NIN Should have 14 characters e.g CM/CFXXXXXXXXXXXX");
                focusView = ninField;
                cancel = true;
            }

            // Only the first failing check in this chain raises an alert. Any of them ends the
            // submission before the field errors are focused.
            if (dateOfBirth==null) {
                alertHelper.showAlert("Error", "Date of Birth is required.");
            }else if (gender.equals("")) {
                alertHelper.showAlert("Error", "Gender is required.");
            } else if (districtId.equals("0")) {
                alertHelper.showAlert("Error", "District is required.");
            } else if (countyId.equals("0")) {
                alertHelper.showAlert("Error", "County is required.");
            }
            else if (subCountyId.equals("0")) {
                alertHelper.showAlert("Error", "Sub-County is required.");
            }else if (profileBitmap==null){
                alertHelper.showAlert("Error", "Please provide an image.");
            }
            else{
                Log.e(logTag,farmerGroup +"FG"+prefs.getStringPref("coop_id").isEmpty());

                // Either a farmer group or a cooperative id in the session must be present.
                if(farmerGroup.equals("0") && prefs.getStringPref("coop_id").isEmpty()){
                    alertHelper.showAlert("Error", "Please provide the farmers Cooperative or Farmer Group.");
                }else{
                    // The field errors are reported only after every alert check has passed.
                    if (cancel) {
                        // There was an error; don't attempt registration and focus the
                        // form field with an error.
                        focusView.requestFocus();
                    } else {

                        // If any key fails to go in with JSONException, saveFarmer is skipped and the
                        // screen stays open.
                        org.json.JSONObject farmerForm = new org.json.JSONObject();
                        try {

                            farmerForm.put("first_name", firstName);
                            farmerForm.put("surname", surname);
                            farmerForm.put("other_name", otherName);
                            farmerForm.put("phone_number", phoneNumber);
                            farmerForm.put("date_of_birth", dateOfBirth);
                            farmerForm.put("land_acreage",landAcreage);
                            farmerForm.put("product",products);
                            farmerForm.put("gender",gender);
                            farmerForm.put("coop_role",coopRole);
                            farmerForm.put("land_ownership",landOwnership);
                            farmerForm.put("farmer_group",farmerGroup);
                            farmerForm.put("district",districtId);
                            farmerForm.put("sub_county",subCountyId);
                            farmerForm.put("county",countyId);
                            farmerForm.put("village",village);
                            farmerForm.put("gps_coodinates",gpsCoordinates);
                            farmerForm.put("id_number",nationalIdNumber);
                            farmerForm.put("membership",membership);
                            farmerForm.put("cooperative",prefs.getStringPref("coop_id"));
                            // The JSON is only logged; saveFarmer reads the activity fields, not
                            // this object.
                            Log.v(logTag,farmerForm.toString());

                            // saveFarmer runs synchronously on the UI thread, and savedFarmerId is
                            // ready once it returns.
                            saveFarmer();

                            // An edit returns to the detail screen under the "farmer" extra, and a
                            // new member goes to MemberList under "member_id". CLEAR_TOP reuses an
                            // existing instance of the target in the back stack.
                            if(farmerId>0){
                                Intent intent = new Intent(XMemberProfile.this, DetailActivityktl.class);
                                // The long row id is narrowed to int, matching how farmerId is
                                // read from the extras.
                                intent.putExtra("farmer", (int) savedFarmerId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(this, MemberList.class);
                                intent.putExtra("member_id", (int) savedFarmerId);

                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            finish();

                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }


    /**
     * 10001 is the chooser from requestCameraCapture. Crop.REQUEST_CROP is the request code that
     * Crop.start reports back with. 10023 and 2002 belong to the system crop flow in cropImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // For the chooser result, a returned intent whose action is not IMAGE_CAPTURE is a gallery
        // pick, so its data URI is cropped. Otherwise the camera wrote into imageFile, and that
        // file is cropped in place. A gallery pick with a null action uses its content URI.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            // From Gallery or Camera
            Uri outputFileUri = Uri.fromFile(imageFile);
            // The crop output is imageFile in either case, so the branch below always reads the
            // result from there.
            Uri fileUri = imageReturnedIntent != null && (imageReturnedIntent.getAction() == null ||
                    !imageReturnedIntent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)
            ) ? imageReturnedIntent.getData() : outputFileUri;
            // Crop.start launches the square crop and reports back with Crop.REQUEST_CROP.
            Crop.of(fileUri, outputFileUri).asSquare().start(this);
        } else if (requestCode == Crop.REQUEST_CROP) {

            // The cropped file is downsampled before display. A null from compressImage leaves the
            // current picture unchanged.
            if (imageFile != null) {
                Log.e(logTag, "IMAGE CAPTURE TEMPFILE " + imageFile);

                // Compress the image file before showing it
                imageFile = compressImage(imageFile);

                // setImageURI gives the ImageView the drawable that submitForm later turns into
                // profileBitmap.
                if (imageFile != null) {
                    Uri uriFromFile = Uri.fromFile(imageFile);
                    profilePicture.setImageURI(uriFromFile);
                }

            }
        } else if (requestCode == 10023 && resultCode == RESULT_OK) {
            Uri imageUri = imageReturnedIntent.getData();
            cropImage(imageUri);
        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            Uri croppedImageUri = imageReturnedIntent.getData();
            Bitmap bitmap = null;
            try {
                // Decodes the cropped image from the content resolver. An IOException is only
                // printed and leaves the picture as it was.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), croppedImageUri);
                profilePicture.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            Log.v(logTag, "Image Last Else" + imageFile);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; anything typed and not submitted is dropped.
        finish();
    }

    /**
     * Sets up the whole form in a fixed order: views, list contents, location, spinner listeners,
     * camera, fixed adapters, button handlers, and finally loadFarmerRecord. Keep that last,
     * because it needs every adapter and id map in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xmember_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A missing extra leaves farmerId at 0, which means a new member.
        if (getIntent().getExtras() != null) {
            farmerId = getIntent().getExtras().getInt("farmer");
        }
        Log.d(logTag, "Farmer ID " + farmerId);


        // The permission request is asynchronous, and onCreate continues without waiting. If
        // permission is not yet granted, the requestLocationUpdates call below can throw; the
        // catch there turns that into a toast.
        requestLocationPermissions();

        // Must be set before any DAO use below, including the farmer group and district queries.
        database = AppDatabase.getInstance(this);

        farmerStore = new Cooperative();
        prefs = new SessionPreferences(this);
        Toast.makeText(this, "Coop " + prefs.getStringPref("coop_id"), Toast.LENGTH_LONG).show();

        connectionChecker = new NetworkUtils();
        roleAlerts = new AlertHelper(this);
        networkAvailable = NetworkUtils.isNetworkAvailable(this);
        progressDialog = new ProgressDialog(this);


        alertHelper = new AlertHelper(this);

        profilePicture = findViewById(R.id.farmer_profile_picture);
        surnameField = findViewById(R.id.edtSName);
        firstNameField = findViewById(R.id.edtFName);
        otherNameField = findViewById(R.id.edtOName);
        refugeeBox = findViewById(R.id.chkRefugee);
        handicapBox = findViewById(R.id.chkHandicap);
        ownPhoneBox = findViewById(R.id.chkOwnPhone);
        walletBox = findViewById(R.id.chkCreateWallet);
        mobileMoneyBox = findViewById(R.id.chkHasMobileMoney);
        dobField = findViewById(R.id.edtDOB);
        phoneField = findViewById(R.id.edtPhoneNumber);
        emailField = findViewById(R.id.edtEmail);
        landAcreageField = findViewById(R.id.edtLandAcreage);
        genderSpinner = findViewById(R.id.spGender);
        roleSpinner = findViewById(R.id.spRole);
        landOwnerSpinner = findViewById(R.id.spLandOwner);
        districtSpinner = findViewById(R.id.spDistrict);
        countySpinner = findViewById(R.id.spCounty);
        subCountySpinner = findViewById(R.id.spSubCounty);
        farmerGroupSpinner = findViewById(R.id.spFarmerGroup);
        membershipBox = findViewById(R.id.chkMF);
        villageSpinner = findViewById(R.id.spVillage);
        productSpinner = findViewById(R.id.spinnerProduct);
        gpsField = findViewById(R.id.edtGPS);
        ninField = findViewById(R.id.edtNIN);
        cardNumberField = findViewById(R.id.edtCardNumber);

        gpsButton = findViewById(R.id.btnGPS);

        // Registration has to happen here, before the activity starts, or the activity result API
        // throws.
        imagePickerLauncher =
                registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::handleCaptureResult);


        String jsonDistricts = prefs.getStringPref("district");
        String jsonSubCounties = prefs.getStringPref("sub_county");
        Gson gson = new Gson();

        // The preference holds a JSON array of objects with a "name" key. Malformed JSON leaves
        // the product list empty and is only printed.
        String productsList = prefs.getStringPref("produce_variation");
        List<String> productString = new ArrayList<>();
        org.json.JSONArray array = null;

        try {
            array = new org.json.JSONArray(productsList);
            for (int i = 0; i < array.length(); i++) {
                productString.add(array.getJSONObject(i).getString("name"));
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    productString);
            spinnerArrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            productSpinner.setItems(productString);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);
        // When location is off, the settings dialog is shown and the form is set up all the same.
        boolean isGPSEnabled = ensureLocationEnabled();
        try {
            // Asks the GPS provider for fixes at most every 1000 ms and after at least 10 m of
            // movement.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 10,
                    locationListener);
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Device GPS has failed", Toast.LENGTH_LONG).show();
        }
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                // Without fine or coarse location permission the button does nothing.
                if (
                        checkSelfPermission(
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    return;
                }
                try {
                    // Registering the same listener again replaces its earlier registration
                    // instead of adding a second one.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 1000, 10,
                            locationListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(XMemberProfile.this, "Device GPS has failed", Toast.LENGTH_LONG).show();
                }
            }
        });

        District[] districtArray = gson.fromJson(jsonDistricts, District[].class);
        SubCounty[] subCounties = gson.fromJson(jsonSubCounties, SubCounty[].class);

        List<CountyRow> farmerGroups;
        int groupsCount = 0;
        // The preference holds a JSON array of group ids. Malformed JSON throws a RuntimeException
        // and ends onCreate.
        String groups = prefs.getStringPref("user_farmer_groups");
        String[] fgArray=null;
        try {
            org.json.JSONArray fgJSON = new org.json.JSONArray(groups);
            groupsCount = fgJSON.length();
            fgArray = new String[groupsCount];
            for (int i = 0; i < fgJSON.length(); i++) {
                fgArray[i] = fgJSON.getString(i);
            }
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        // A non-empty id list limits the spinner to those groups; an empty list shows every group.
        if (groupsCount>0)
            farmerGroups = database.farmerGroupDao().findByIds(fgArray);
        else
            farmerGroups = database.farmerGroupDao().getAll();

        // Index 0 is the dashed placeholder, and group i sits at index i+1 in both the array and
        // farmerGroupIds.
        String[] fgs = new String[farmerGroups.size() + 1];
        farmerGroupIds = new HashMap<>();
        farmerGroupIds.put(0, 0);
        fgs[0] = "------------";
        for (int i = 0; i < farmerGroups.size(); i++) {
            farmerGroupIds.put(i + 1, farmerGroups.get(i).getId());
            fgs[i + 1] = farmerGroups.get(i).getName();
        }


        ArrayAdapter<String> fgAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                fgs
        );

        fgAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        // data bind the spinner object with adapter
        farmerGroupSpinner.setAdapter(fgAdapter);


        // The district list follows the same layout: placeholder at 0, then each row at its
        // position plus one.
        List<District2> districtList = database.districtDao().getAll();

        String[] districts = new String[districtList.size() + 1];
        districtIds = new HashMap<>();
        districtIds.put(0, 0);
        districts[0] = "------------";
        for (int i = 0; i < districtList.size(); i++) {
            districtIds.put(i + 1, districtList.get(i).getId());
            districts[i + 1] = districtList.get(i).getName();
            Log.e(logTag, "District" + districtList.get(i).getName());
        }


        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                districts
        );

        spinnerArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        // data bind the spinner object with adapter
        districtSpinner.setAdapter(spinnerArrayAdapter);
        // Fires on the first layout and on every later change. Each time it replaces countyIds and
        // the county adapter, which in turn fires the county listener.
        districtSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The position maps to a district id; the placeholder gives id 0, and
                        // counties are looked up for that id.
                        int selectedDistrictId = districtIds.get(position);
                        List<County2> countyList = database.countyDao().findByDistrict(selectedDistrictId);

                        String[] counties = new String[countyList.size() + 1];
                        countyIds = new HashMap<>();
                        countyIds.put(0, 0);
                        counties[0] = "------------";
                        for (int i = 0; i < countyList.size(); i++) {
                            if (countyList.get(i) != null) {
                                countyIds.put(i + 1, countyList.get(i).getId());
                                counties[i + 1] = countyList.get(i).getName();
                            }
                        }

                        ArrayAdapter<String> countyAdapter = new ArrayAdapter<>(
                                XMemberProfile.this,
                                android.R.layout.simple_spinner_item,
                                counties
                        ); // Initializing an ArrayAdapter
                        countyAdapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item
                        );

                        // data bind the spinner object with adapter
                        countySpinner.setAdapter(countyAdapter);
                        // For a new member savedCountyId is null, so the placeholder is selected.
                        // When the user later picks another district, the saved county is selected
                        // only if that district contains it.
                        countySpinner.setSelection((int) findKeyByValue(countyIds, savedCountyId));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
        // Rebuilds subCountyIds and the sub-county adapter for the chosen county in the same way
        // the district listener does for counties.
        countySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        int selectedCountyId = countyIds.get(position);
                        List<SubCounty2> subCountyList = database.subCountyDao().findByCounty(selectedCountyId);
                        int length = subCountyList.size() + 1;
                        String[] subCounties = new String[length];
                        subCountyIds = new HashMap<>();
                        subCountyIds.put(0, 0);
                        subCounties[0] = "------------";
                        for (int i = 0; i < subCountyList.size(); i++) {
                            if (subCountyList.get(i) != null) {
                                subCountyIds.put(i + 1, subCountyList.get(i).getId());
                                subCounties[i + 1] = subCountyList.get(i).getName();
                            }
                        }
                        for (int i = 0; i < length; i++) {
                            Log.v(logTag, subCountyList + "ARRAY " + length);
                        }
                        ArrayAdapter<String> subCountyAdapter = new ArrayAdapter<>(
                                XMemberProfile.this,
                                android.R.layout.simple_spinner_item,
                                subCounties
                        ); // Initializing an ArrayAdapter
                        subCountyAdapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item
                        );
                        // data bind the spinner object with adapter
                        subCountySpinner.setAdapter(subCountyAdapter);
                        // Selects the edited member's sub-county when it is in the rebuilt list,
                        // and the placeholder otherwise.
                        subCountySpinner.setSelection((int) findKeyByValue(subCountyIds, savedSubCountyId));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
        // Last link of the chain: rebuilds villageIds and the village adapter for the chosen
        // sub-county.
        subCountySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        int selectedSubCountyId = subCountyIds.get(position);
                        Log.e(logTag, "Hello Villas" + database.villageDao().getAll().size());
                        List<Village> villages = database.villageDao().findBySubCounty(selectedSubCountyId);
                        int length = villages.size() + 1;
                        String[] villagesArr = new String[length];
                        villageIds = new HashMap<>();
                        villageIds.put(0, 0);
                        villagesArr[0] = "------------";
                        for (int i = 0; i < villages.size(); i++) {
                            if (villages.get(i) != null) {
                                villageIds.put(i + 1, villages.get(i).getId());
                                villagesArr[i + 1] = villages.get(i).getName();
                            }
                        }
                        for (int i = 0; i < length; i++) {
                            Log.v(logTag, villages + "ARRAY " + length);
                        }
                        ArrayAdapter<String> villageAdapter = new ArrayAdapter<>(
                                XMemberProfile.this,
                                android.R.layout.simple_spinner_item,
                                villagesArr
                        ); // Initializing an ArrayAdapter
                        villageAdapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item
                        );
                        // data bind the spinner object with adapter
                        villageSpinner.setAdapter(villageAdapter);
                        // Selects the edited member's village when it is in the rebuilt list, and
                        // the placeholder otherwise.
                        villageSpinner.setSelection((int) findKeyByValue(villageIds, savedVillageId));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );


        FloatingActionButton fab = findViewById(R.id.fabCamera);
        // Creates the photo folder up front, so createImageFile finds it in place.
        mediaDirectory = getMediaDirectory();

            //Check permissions for camera and storage
            if (hasCameraPermissions()) {
                // Check if device has a camera
                if (hasCameraFeature()) {
                    // Binds the CameraX preview and capture as soon as both permissions are held
                    // and the device has a camera.
                    startCamera();
                } else {
                    Toast.makeText(this, "No camera available on this device", Toast.LENGTH_SHORT).show();

                }
            } else {
                // Without both permissions, CAMERA and storage are requested together under code
                // 101.
                ActivityCompat.requestPermissions(
                        this,
                        cameraPermissions,
                        101
                );

            }

        // The floating button opens the camera-or-gallery chooser.
        fab.setOnClickListener(v -> requestCameraCapture(v));
        nextButton = findViewById(R.id.btnNext);

        // Gender, role and land ownership lists come from array resources. The positions that
        // loadFarmerRecord and submitForm rely on follow the order of those arrays.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.gender, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter); // this will set list of values to spinner


        ArrayAdapter<CharSequence> role = ArrayAdapter.createFromResource(this,
                R.array.coop_role, android.R.layout.simple_spinner_item);
        role.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        roleSpinner.setAdapter(role); // this will set list of values to spinner

        ArrayAdapter<CharSequence> ownership = ArrayAdapter.createFromResource(this,
                R.array.land_ownership, android.R.layout.simple_spinner_item);
        ownership.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        landOwnerSpinner.setAdapter(ownership); // this will set list of values to spinner
        // Copies the picked date into birthCalendar, then writes the formatted text into the
        // field.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthCalendar.set(Calendar.YEAR, year);
                birthCalendar.set(Calendar.MONTH, monthOfYear);
                birthCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDobField();
            }

        };
        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on birthCalendar, which is today at first and then the last
                // picked date. A date loaded from a record only sets the field text, so it does
                // not move the picker.
                new DatePickerDialog(XMemberProfile.this, date, birthCalendar
                        .get(Calendar.YEAR), birthCalendar.get(Calendar.MONTH),
                        birthCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    submitForm();
            }
        });

        // Runs last, so every adapter and id map the loader relies on is already in place.
        if (farmerId>0) {
            loadFarmerRecord(farmerId);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location callbacks, so the listener no longer writes to preferences or views after
        // the activity is gone.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Only code 1, from the camera dialog, is reported, with a toast. No capture starts, so the
     * user has to tap the camera button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the image size, picks a power-of-two sample size, decodes at that size and overwrites
     * the same file as a JPEG. It returns the file, or null on any exception.
     */
    public File compressImage(File imageFile) {
        try {
            Log.v(logTag, "Image Last Else" + imageFile);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, no pixels are decoded; outWidth and outHeight report
            // the size of the stored image.
            opts.inJustDecodeBounds = true;//only the boundary lengths are decoded
            opts.inSampleSize = 6;
            FileInputStream inputStream = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(inputStream, null, opts);//fills in outWidth and outHeight
            inputStream.close();
            // Start a loop to find the scale value such that the bitmap check is greater than the given dimension
            int i = 1;
            // The loop doubles i while half of each side divided by i stays at least 30. For a
            // 4000x3000 image it stops at i=64, because 3000/64/2 is 23, and the decode gives
            // about 62x46.
            while (true) {
                // You can only reduce the size of the bitmap by power of 2
                if ((opts.outWidth / i / 2 < 30) || (opts.outHeight / i / 2 < 30)) {
                    break;
                }
                i *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The loop ends with the shorter side divided by i at roughly 30 to 59 pixels. An
            // image shorter than 60 pixels on a side keeps i=1.
            options.inSampleSize = i;
            FileInputStream sampledInputStream = new FileInputStream(imageFile);
            Bitmap bitmap = BitmapFactory.decodeStream(sampledInputStream, null, options);
            sampledInputStream.close();
            // createNewFile does nothing when the file exists; the stream below truncates and
            // rewrites it.
            imageFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(imageFile);
            //format first and then the quality
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The same File object comes back, so the caller's imageFile still names the
            // compressed JPEG.
            return imageFile;

        } catch (Exception e) {
            Log.d(logTag, "Compress Failed because: " + e);
            e.printStackTrace();
            // Any failure, whether unreadable input, an undecodable image or a write error,
            // returns null, and onActivityResult then leaves the picture unchanged.
            return null;
        }

    }



}
