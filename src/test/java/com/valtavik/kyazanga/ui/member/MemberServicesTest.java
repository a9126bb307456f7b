/*
 * Robolectric tests for two background services: ContentUpdate, which uploads locally stored
 * members and records the server's answer on each row, and GPSService, which writes the latest
 * location into SessionPreferences. The upload test seeds the database and session through Seed
 * and inserts members with saved. It then starts the service and waits until the service stops
 * itself before reading the rows back. The location test grants the permission, enables the GPS
 * provider on the shadow LocationManager and feeds it one location.
 */
package com.valtavik.kyazanga.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.valtavik.kyazanga.models.database.AppDatabase;
import com.valtavik.kyazanga.service.ContentUpdate;
import com.valtavik.kyazanga.service.GPSService;
import com.valtavik.kyazanga.support.StandIns;
import com.valtavik.kyazanga.utils.SessionPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.farm.Product;

@RunWith(RobolectricTestRunner.class)
public class MemberServicesTest {
    @Rule
    public StandIns standIns = new StandIns();

    /**
     * Inserts an inactive member without setting a category id. The first name goes into barcode,
     * the phone into price, and the location and role fields are fixed. The DAO's insert result is
     * written back as the id, so later update and findById calls reach the same row.
     */
    private static Product saved(AppDatabase db, String first, String phone) {
        Product p = new Product();
        p.setBarcode(first);
        p.setSku("Nakato");
        p.setPrice(phone);
        p.setBrand("Female");
        p.setImageUrl("1990-05-01");
        p.setModel("1");
        p.setCode("1");
        p.setWeight("1");
        p.setRegion("2");
        p.setColor("1");
        p.setDescription("Member");
        p.setStatus("1");
        p.setActive(false);
        p.setId((int) db.memberDao().insert(p));
        return p;
    }

    @Test
    public void contentUpdateUploadsUnsyncedMembersMarksThemSyncedAndKeepsAnError() throws Exception {
        AppDatabase db = Seed.database();
        Seed.session();
        Product amina = saved(db, "Amina", "0772100099");
        amina.setTagline("true"); // the membership box, ticked
        db.memberDao().update(amina);
        // The empty phone is what makes the server refuse this member; the assertions expect the
        // row to stay inactive with the error body stored.
        Product noPhone = saved(db, "Jane", "");
        // Already active and holding category id 1, so the service must leave it alone; the last
        // assertion checks that the id is unchanged.
        Product synced = saved(db, "Old", "0772100098");
        synced.setActive(true);
        synced.setCategoryId(1);
        db.memberDao().update(synced);

        ServiceController<ContentUpdate> service = Robolectric.buildService(ContentUpdate.class).create().startCommand(0, 1);
        // The reads below are only meaningful once every row has been handled, so the test polls
        // until the service has stopped itself rather than idling once.
        StandIns.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        Product up = db.memberDao().findById(amina.getId());
        assertTrue(up.getActive());
        // A successful upload puts the member code into tags and the server id, here 5, into
        // category id, and leaves name null because there is no error.
        assertEquals("KYZ-0004 5", up.getTags() + " " + up.getCategoryId());
        assertNull(up.getName());
        // Filters the entries for members for the one whose id is 5 and requires its membership
        // value to be true, matching the ticked box.
        assertEquals(true, standIns.server.t("members").stream().filter(r -> Long.valueOf(5).equals(r.get("id"))).findFirst().get().get("membership"));
        Product refused = db.memberDao().findById(noPhone.getId());
        assertFalse(refused.getActive());
        // The refused row keeps the server's error JSON exactly as received, in name.
        assertEquals("{\"phone_number\":[\"This field may not be blank.\"]}", refused.getName());
        assertEquals(Integer.valueOf(1), db.memberDao().findById(synced.getId()).getCategoryId()); // not sent again
    }

    @Test
    public void gpsServiceKeepsTheLatestFixWhereTheMemberFormReadsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(GPSService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-0.0142);
        fix.setLongitude(31.4021);
        shadowOf(manager).simulateLocation(fix);
        // Idling the main looper delivers the simulated location to the service's listener before
        // the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The position is stored as latitude and longitude joined by a comma, here -0.0142 and
        // 31.4021.
        assertEquals("-0.0142,31.4021", new SessionPreferences(RuntimeEnvironment.getApplication()).getStringPref("gps_coodinates"));
    }
}
