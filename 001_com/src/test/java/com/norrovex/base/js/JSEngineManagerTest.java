/*
 * Checks that execStringJS evaluates a script and calls the named function with the given
 * arguments; with n = 3 the function doubles it, so the URL must end in 6.
 */
package com.norrovex.base.js;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSEngineManagerTest {
    @Test
    public void callsTheNamedFunctionOfTheScript() {
        String js = "function playUrl(id, n) { return 'http://127.0.0.1/live/' + id + '/' + (n * 2); }";
        assertEquals("http://127.0.0.1/live/cctv1/6",
                new JSEngineManager().execStringJS(js, "playUrl", new Object[]{"cctv1", 3}));
    }
}
