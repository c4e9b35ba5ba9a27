/*
 * Checks that DateTimeUtils.getDaysBetween returns true for a thirty-day span that crosses New
 * York's spring clock change, with that zone set as the JVM default for the duration of the call.
 */
package com.qc.app.common.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/** The 30-day check that decides whether the firmware update dialog is offered again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateTimeUtilsTest {

    @Test
    public void thirtyDaysAcrossTheSpringClockChangeCountAsThirty() {
        TimeZone zone = TimeZone.getDefault();
        // In this zone the span holds 719 hours instead of 720, one hour short of thirty days of
        // elapsed milliseconds; that shortfall is the case under test.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertTrue(DateTimeUtils.getDaysBetween("2024-03-01", "2024-03-31"));
        } finally {
            // The default zone is JVM-wide, so it is restored in finally even when the assertion
            // fails, which keeps later tests on the original zone.
            TimeZone.setDefault(zone);
        }
    }
}
