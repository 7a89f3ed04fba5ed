/*
 * Plain JUnit checks, with no Android runtime, of the two converters between newline-separated
 * text and a list.
 */
package com.eltaro.kidmissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class UtilsTest {
    @Test
    public void textBecomesCleanList() {
        // Blank or space-only lines are dropped and runs of spaces shrink to one; empty text gives
        // an empty list.
        assertEquals(Arrays.asList("a", "b"), utils.ListFrom("a\n \nb"));
        assertEquals(Arrays.asList("a", "b"), utils.ListFrom("a\n  \n \n\n\nb"));
        assertEquals(Arrays.asList("hop on one foot", "sing"), utils.ListFrom("hop   on one  foot\nsing  \n\n"));
        assertTrue(utils.ListFrom("").isEmpty());
    }

    @Test
    public void listBecomesCleanText() {
        assertEquals("a\nb c", utils.stringFrom(new ArrayList<>(Arrays.asList("a", " ", "b  c "))));
        // Both null and an empty list give the empty string.
        assertEquals("", utils.stringFrom(null));
        assertEquals("", utils.stringFrom(new ArrayList<>()));
    }
}
