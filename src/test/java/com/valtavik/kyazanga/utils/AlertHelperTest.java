/*
 * Checks AlertHelper's date handling: comparing a start against an end, splitting a server
 * timestamp into a date and an HH:mm time, and formatting it for display.
 */
package com.valtavik.kyazanga.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlertHelperTest {

    private final AlertHelper helper = new AlertHelper(RuntimeEnvironment.getApplication());

    @Test
    public void aRangeIsInvalidOnlyWhenItsStartIsAfterItsEnd() {
        assertTrue(helper.isRangeInvalid("2024-05-02 09:00:00", "2024-05-01 17:00:00"));
        assertFalse(helper.isRangeInvalid("2024-05-01 09:00:00", "2024-05-01 17:00:00"));
        // Values with no readable date are not reported as invalid, so only a parsed start after a
        // parsed end counts.
        assertFalse(helper.isRangeInvalid(" :00", " :00"));
    }

    @Test
    public void aDateTimeSplitsIntoDateAndMinutes() {
        // Both the T...Z form and the space-separated form are accepted, and the seconds are
        // dropped from the time.
        Map<String, String> parts = helper.splitDateTime("2024-05-01T09:30:00Z");
        assertEquals("2024-05-01", parts.get("date"));
        assertEquals("09:30", parts.get("time"));
        assertEquals("17:05", helper.splitDateTime("2024-05-01 17:05:00").get("time"));
    }

    @Test
    public void aServerDateIsShownAsDayMonthYear() {
        assertEquals("01 May 2024", helper.formatDate("2024-05-01 00:00:00"));
        assertEquals("01 May 2024", helper.formatDate("2024-05-01T09:30:00Z"));
        // Text that is not a date comes back unchanged.
        assertEquals("soon", helper.formatDate("soon"));
    }
}
