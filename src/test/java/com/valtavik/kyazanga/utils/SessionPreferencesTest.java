/*
 * Robolectric tests check that SessionPreferences stores each value under the key that
 * getStringPref is later asked for. Values are saved through several SessionPreferences instances
 * and read back through a fresh one, so they must outlive the instance that wrote them. A separate
 * test checks that an unset key reads as an empty string.
 */
package com.valtavik.kyazanga.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valtavik.kyazanga.models.Cooperative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedValuesReadBackUnderTheKeysTheirReadersUse() {
        Cooperative cooperative = new Cooperative();
        cooperative.setId("7");
        cooperative.setName("Kyazanga Farmers");
        // The cooperative goes in through the two-argument constructor and saveCooperative takes
        // no arguments, so id "7" and the name come from that object.
        new SessionPreferences(context, cooperative).saveCooperative();
        SessionPreferences prefs = new SessionPreferences(context);
        prefs.saveCredentials("agent", "secret");
        // Only the second and third strings are read back below, as produce_variation and
        // produce_variation_price; the first "[]" is not checked.
        prefs.saveProducts("[]", "[{\"name\":\"Maize\",\"id\":1}]", "[{\"price\":\"900\"}]");
        prefs.saveFarmerGroups("[1,3]");
        prefs.saveGpsCoordinates("0.3,32.5");

        SessionPreferences reader = new SessionPreferences(context);
        assertEquals("7", reader.getStringPref("coop_id"));
        assertEquals("Kyazanga Farmers", reader.getStringPref("coop_name"));
        assertEquals("agent", reader.getStringPref("username"));
        assertEquals("secret", reader.getStringPref("password"));
        assertEquals("[{\"name\":\"Maize\",\"id\":1}]", reader.getStringPref("produce_variation"));
        assertEquals("[{\"price\":\"900\"}]", reader.getStringPref("produce_variation_price"));
        assertEquals("[1,3]", reader.getStringPref("user_farmer_groups"));
        assertEquals("0.3,32.5", reader.getStringPref("gps_coodinates"));
    }

    @Test
    public void aMissingStringReadsEmpty() {
        // Nothing in this test saves token, so an absent key is expected to give "" rather than
        // null.
        assertEquals("", new SessionPreferences(context).getStringPref("token"));
    }
}
