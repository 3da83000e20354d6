/*
 * Checks the Json wrapper's lenient reads: chained opt calls through objects and arrays, defaults
 * for absent or null values, a number parsed from a string, and an unchecked exception for
 * malformed text.
 */
package com.fennetra.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Callers chain reads without null checks: missing values must come back empty, nested ones as Json. */
public class JsonTest {
    @Test
    public void missingValuesAreEmptyAndNestedOnesAreJson() {
        Json json = new Json("{\"a\":{\"b\":[{\"c\":\"x\"}]},\"n\":null,\"t\":\"12\"}");
        assertEquals("x", json.optJson("a").optArray("b").optJson(0).optString("c"));
        assertTrue(json.get("a") instanceof Json);
        assertEquals("", json.optString("n"));
        // Every step here is missing, index 3 included, yet the chain still ends in an empty
        // string.
        assertEquals("", json.optJson("none").optArray("none").optJson(3).optString("c"));
        assertEquals(0, json.optInt("none"));
        assertEquals(12L, json.optLong("t"));
    }

    @Test(expected = RuntimeException.class)
    public void badTextThrowsUnchecked() {
        new Json("{not json");
    }
}
