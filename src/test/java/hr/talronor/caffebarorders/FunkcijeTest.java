/*
 * Runs funkcije's number helpers under Robolectric and fixes their exact outputs for a few sample
 * inputs.
 */
package hr.talronor.caffebarorders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The number rules of funkcije: amounts as the screens show them, and the numeric check. */
@RunWith(RobolectricTestRunner.class)
public class FunkcijeTest {

    @Test
    public void iznosSGrupiranjemIBez() {
        // 1234.5 with two decimals uses a comma as the decimal mark. With true the output has no
        // thousands separator, and with false it gets a dot, giving 1.234,50.
        assertEquals("1234,50", funkcije.formatHRiznos(1234.5, true, 2));
        assertEquals("1.234,50", funkcije.formatHRiznos(1234.5, false, 2));
    }

    @Test
    public void brojevi() {
        assertTrue(funkcije.isNumeric("12"));
        // Both the comma and the dot count as decimal marks and a leading minus is accepted. A
        // lone sign or separator fails, and so does any letter.
        assertTrue(funkcije.isNumeric("-1,5"));
        assertTrue(funkcije.isNumeric("2.25"));
        assertFalse(funkcije.isNumeric("-"));
        assertFalse(funkcije.isNumeric(","));
        assertFalse(funkcije.isNumeric("1a"));
    }
}
