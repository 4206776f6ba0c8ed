/*
 * Checks the UTC text forms in both directions and that each parser rejects every form but its
 * own.
 */
package org.brarimex.foundation3.core.utils;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class UTCTest {

    @Test
    public void writesAndReadsEachFormInUtcWhateverTheDefaultZone() {
        TimeZone old = TimeZone.getDefault();
        // A default zone far from UTC makes any use of local time show up as a shifted hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // 1700000000000 ms after the epoch is 2023-11-14 22:13:20 UTC.
            Date date = new Date(1700000000000L);
            assertEquals("2023-11-14T22:13:20Z", UTC.valueOf(date));
            assertEquals("20231114T221320Z", UTC.valueOfNoSeparators(date));
            assertEquals(date, UTC.parse("2023-11-14T22:13:20Z"));
            assertEquals(date, UTC.parseNoSeparators("20231114T221320Z"));
            assertEquals(date, UTC.parseNoTimezone("2023-11-14T22:13:20"));
        } finally {
            TimeZone.setDefault(old);
        }
    }

    /** Callers chain the parsers as fallbacks, so each must answer null for the other forms. */
    @Test
    public void strictParsingAnswersNull() {
        assertNull(UTC.parse(null));
        assertNull(UTC.parse("2023-11-14T22:13:20"));
        // Trailing text fails the length check, and 30 February fails because parsing is not
        // lenient.
        assertNull(UTC.parse("2023-11-14T22:13:20Zjunk"));
        assertNull(UTC.parse("2023-02-30T10:00:00Z"));
        assertNull(UTC.parseNoSeparators("2023-11-14T22:13:20Z"));
        assertNull(UTC.parseNoTimezone("2023-11-14T22:13:20Z"));
        assertNull(UTC.parseNoTimezone("2023-11-14 22:13:20"));
    }
}
