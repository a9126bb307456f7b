/*
 * Robolectric tests for the XMemberProfile form. They cover creating a member with a cropped
 * photo, the order of the validation messages, editing a stored member, and releasing location
 * updates when the form closes. Each test gets a fresh seeded database, a session, and mounted
 * external storage so photo files can be written; the FileImageDecoder shadow is installed for the
 * whole class. open builds the form, runs the main looper briefly and discards the activities
 * started during creation. fill enters a complete new member through the same widgets a user
 * touches and checks on the way that the location spinners cascade.
 */
package com.valtavik.kyazanga.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.service.ContentUpdate;
import com.valtavik.kyazanga.support.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.farm.Product;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoder.class)
public class XMemberProfileTest {
    @Rule
    public StandIns standIns = new StandIns();
    /**
     * Fresh for each test from Seed.database, and used to read back what the form saved.
     */
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        db = Seed.database();
        Seed.session();
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED); // the device's media directory
    }

    private static void settle() {
        // Advances the paused main looper by 100 ms, so tasks scheduled within that window run
        // too, not only those already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private XMemberProfile open(Intent intent) {
        XMemberProfile form = Robolectric.buildActivity(XMemberProfile.class, intent).setup().get();
        settle();
        shadowOf(form).clearNextStartedActivities(); // Dexter's permission screen
        return form;
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // Lets the selection listener and anything it posts run before the next step reads or
        // selects a dependent spinner.
        settle();
    }

    private static String item(Activity a, int id) {
        return String.valueOf(((Spinner) a.findViewById(id)).getSelectedItem());
    }

    /**
     * The latest alert's message, or null if no alert has been shown in this test.
     */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Fills the form for a new member up to the photo, which is left out. */
    private void fill(XMemberProfile form) {
        text(form, R.id.edtSName, "Nakato");
        text(form, R.id.edtFName, "Amina");
        text(form, R.id.edtNIN, "cf90012345678x");
        text(form, R.id.edtPhoneNumber, "0772100099");
        text(form, R.id.edtEmail, "amina@kyazanga.example");
        // Positions index the spinners' own lists; the saved row later shows gender position 2 as
        // Female and role position 4 as Treasurer.
        select(form, R.id.spGender, 2);
        select(form, R.id.spRole, 4);
        select(form, R.id.spFarmerGroup, 1);
        form.findViewById(R.id.edtDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 gives May and the field reads 1990-05-01.
        picker.updateDate(1990, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        select(form, R.id.spDistrict, 2); // each level lists the children of the level above
        assertEquals(2, ((Spinner) form.findViewById(R.id.spCounty)).getCount());
        assertEquals("Bukoto Central", ((Spinner) form.findViewById(R.id.spCounty)).getItemAtPosition(1));
        // Back to district 1, so the lower spinners list county 1, sub-county 1 and, at village
        // position 2, Nakateete.
        select(form, R.id.spDistrict, 1);
        select(form, R.id.spCounty, 1);
        select(form, R.id.spSubCounty, 1);
        select(form, R.id.spVillage, 2);
    }

    @Test
    public void registersANewMemberWithAPhotoThroughChooserAndCrop() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true); // CameraX is bound at open
        // Makes the package manager report one activity for ACTION_IMAGE_CAPTURE before the form
        // opens.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        XMemberProfile form = open(new Intent()); // location is off: the form works all the same
        fill(form);
        assertEquals("1990-05-01", ((EditText) form.findViewById(R.id.edtDOB)).getText().toString());
        assertEquals("Nakateete", item(form, R.id.spVillage));

        form.findViewById(R.id.fabCamera).performClick();
        ShadowActivity shadow = shadowOf(form);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The camera button starts a chooser for a result under request code 10001, which the
        // results below are sent back against.
        assertEquals(10001, chooser.requestCode);
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null); // cancelled: no crop
        // A cancelled chooser must start nothing further, crop included.
        assertNull(shadow.getNextStartedActivityForResult());

        form.findViewById(R.id.fabCamera).performClick();
        chooser = shadow.getNextStartedActivityForResult();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writePicture(picked);
        // Returns a real JPEG through a file Uri, which the form answers by starting the crop step
        // with request code 6709.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        // The crop intent names its output file in EXTRA_OUTPUT; writing a JPEG at that path gives
        // the form a cropped file when the OK result arrives.
        writePicture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        ((CheckBox) form.findViewById(R.id.chkMF)).setChecked(true);
        // With the membership box ticked, Next saves the row locally and moves to MemberList,
        // passing the new row's id as member_id.
        form.findViewById(R.id.btnNext).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MemberList.class.getName(), next.getComponent().getClassName());
        Product saved = db.memberDao().findById(next.getIntExtra("member_id", 0));
        // The NIN, typed in lower case, is stored in upper case.
        assertEquals("Amina Nakato CF90012345678X", saved.getBarcode() + " " + saved.getSku() + " " + saved.getNotes());
        assertEquals("1990-05-01 Female Treasurer 1", saved.getImageUrl() + " " + saved.getBrand() + " " + saved.getDescription() + " " + saved.getColor());
        assertEquals("1 1 1 2 1", saved.getModel() + " " + saved.getCode() + " " + saved.getWeight() + " " + saved.getRegion() + " " + saved.getStatus());
        assertNotNull(saved.getImage());
        assertEquals("true", saved.getTagline()); // the membership box
        // The new row stays inactive until uploaded, and saving starts ContentUpdate.
        assertFalse(saved.getActive());
        assertEquals(ContentUpdate.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void validationChecksTheRoleFirstThenFieldsThenTheFirstMissingItem() {
        XMemberProfile form = open(new Intent());
        fill(form);
        // An unselected role, position 0, is reported before any other missing field.
        select(form, R.id.spRole, 0);
        form.findViewById(R.id.btnNext).performClick();
        assertEquals("Please Select a Coop Role", alert());

        // With a role chosen but surname and date emptied, the surname gets an inline error while
        // the alert names the date of birth.
        select(form, R.id.spRole, 6);
        text(form, R.id.edtSName, "");
        text(form, R.id.edtDOB, "");
        form.findViewById(R.id.btnNext).performClick();
        assertEquals("Date of Birth is required.", alert());
        assertEquals(form.getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.edtSName)).getError());

        text(form, R.id.edtSName, "Nakato");
        text(form, R.id.edtDOB, "1990-05-01");
        form.findViewById(R.id.btnNext).performClick();
        // Every field is valid but there is no photo, the last check; nothing is started and no
        // row is saved.
        assertEquals("Please provide an image.", alert());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(0, db.memberDao().getAll().size());
    }

    @Test
    public void editLoadsTheRecordKeepsTheEmailAndReturnsToTheDetail() throws Exception {
        // A synced member with server id 7. Email, land owner value, membership flag and a 60 by
        // 60 PNG image are stored on the row before the form opens.
        Product member = Seed.member(db, 7, "KYZ-0007", "Sarah", "Namutebi", null);
        member.setStock("sarah@kyazanga.example");
        member.setCategoryName("Tenant");
        member.setTagline("true");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        member.setImage(png.toByteArray());
        db.memberDao().update(member);

        // Passing the row id as the farmer extra makes the form load that row instead of starting
        // blank.
        XMemberProfile form = open(new Intent().putExtra("farmer", member.getId()));
        assertEquals("Sarah", ((EditText) form.findViewById(R.id.edtFName)).getText().toString());
        assertEquals("sarah@kyazanga.example", ((EditText) form.findViewById(R.id.edtEmail)).getText().toString());
        // The spinners are positioned from the stored values: role, farmer group 2, gender and
        // land owner.
        assertEquals("Treasurer Nakateete Youth Growers Female Tenant", item(form, R.id.spRole) + " " + item(form, R.id.spFarmerGroup) + " " + item(form, R.id.spGender) + " " + item(form, R.id.spLandOwner));
        assertTrue(((CheckBox) form.findViewById(R.id.chkMF)).isChecked());
        assertEquals("Lwengo Bukoto West Kyazanga Kyetume", item(form, R.id.spDistrict) + " " + item(form, R.id.spCounty) + " " + item(form, R.id.spSubCounty) + " " + item(form, R.id.spVillage));

        // After changing the other name, saving returns to DetailActivityktl for the same id
        // instead of going to MemberList.
        text(form, R.id.edtOName, "Joy");
        form.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(DetailActivityktl.class.getName(), next.getComponent().getClassName());
        assertEquals(member.getId(), next.getIntExtra("farmer", 0));
        Product saved = db.memberDao().findById(member.getId());
        // The other name lands in unit; the email is kept through the save, and the row is
        // inactive again.
        assertEquals("Joy sarah@kyazanga.example 2 1 Tenant", saved.getUnit() + " " + saved.getStock() + " " + saved.getColor() + " " + saved.getRegion() + " " + saved.getCategoryName());
        assertFalse(saved.getActive());
    }

    @Test
    public void leavingTheFormStopsItsLocationUpdates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        ActivityController<XMemberProfile> form = Robolectric.buildActivity(XMemberProfile.class, new Intent()).setup();
        // Once fine location is granted, creating the form registers one listener; destroying it
        // must leave none, so no updates are delivered after the form is gone.
        assertEquals(1, gps.getLocationUpdateListeners().size());
        form.pause().stop().destroy();
        assertEquals(0, gps.getLocationUpdateListeners().size());
    }

    private static void writePicture(File file) throws Exception {
        // The crop output path may sit in a directory that does not exist yet, so it is created
        // first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
