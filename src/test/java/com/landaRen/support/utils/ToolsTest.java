/*
 * Checks both signing forms in Tools against fixed HMAC digests for one map that holds a string, a
 * list, an int array and a null.
 */
package com.landaRen.support.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ToolsTest {

    @Test
    public void signsSortedValuesAndSignNewSortedPairs() {
        Map<String, Object> params = new HashMap<>();
        params.put("d", new int[]{3});
        // The null entry c appears in neither signed string, and the list and the array both
        // render as their elements joined by commas.
        params.put("c", null);
        params.put("b", Arrays.asList(1, 2));
        params.put("a", "x");
        // HMAC-SHA256 with "key" of "x1,23" and of "a=x&b=1,2&d=3"
        assertEquals("3de2093d1df898f0a40499e00e08d483f3816fa0fb3ae981920e7de78a1ea759", Tools.sign(params, "key"));
        assertEquals("bb71a58fd2050137c833adab2d3e32b7521468b060fe2f2b8b2f02f4bbcc1502", Tools.signNew(params, "key"));
    }
}
