/*
 * Checks the text form of satellites in both directions, TextUtils writing and reading lists and
 * Sat parsing one entry, including how malformed input is handled. No Android context is involved,
 * so it runs as a plain JUnit test.
 */
package com.pellavio.gpslockprime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pellavio.gpslockprime.model.Sat;
import com.pellavio.gpslockprime.util.TextUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The text form of satellites that the broadcast form of LockState carries. */
public class SatTextTest {

    private static void assertSat(int name, boolean fix, float power, Sat sat) {
        assertEquals(name, sat.getName());
        assertEquals(fix, sat.isFix());
        // Delta 0 makes the float comparison exact.
        assertEquals(power, sat.getPower(), 0);
    }

    @Test
    public void satsRoundTrip() {
        String text = TextUtils.satsToString(Arrays.asList(new Sat(5, true, 12.5f), new Sat(72, false, 0)));
        // Each satellite is written as name|fix|power and followed by ';', the last one too; an
        // empty list gives an empty string.
        assertEquals("5|true|12.5;72|false|0.0;", text);
        List<Sat> sats = TextUtils.getSatsFromString(text);
        assertEquals(2, sats.size());
        assertSat(5, true, 12.5f, sats.get(0));
        assertSat(72, false, 0, sats.get(1));
        assertEquals("", TextUtils.satsToString(Arrays.<Sat>asList()));
    }

    @Test
    public void badTextKeepsDefaultsOrWhatWasRead() {
        // Parsing keeps what was read before the first failure: too few fields or a bad name leave
        // every default (-1, false, 0), while a bad power keeps the name and fix already read;
        // null text gives an empty list.
        assertSat(-1, false, 0, new Sat("1|true"));
        assertSat(-1, false, 0, new Sat("x|true|3"));
        assertSat(7, true, 0, new Sat("7|true|x"));
        assertTrue(TextUtils.getSatsFromString(null).isEmpty());
    }
}
