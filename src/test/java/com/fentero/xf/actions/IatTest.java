/*
 * Checks that Iat's VAD setters accept only values from 1000 to 10000 inclusive and keep the old
 * value otherwise; the defaults seen here are 4000 for bos and 1000 for eos.
 */
package com.fentero.xf.actions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IatTest {

    @Test
    public void vadKeepsTheOldValueOutside1000To10000() {
        Iat iat = new Iat();
        iat.setVadBos(999);
        iat.setVadEos(10001);
        assertEquals(4000, iat.vad_bos);
        assertEquals(1000, iat.vad_eos);
        // Both the top of the range, 10000, and a value just above the bottom, 1001, are accepted.
        iat.setVadBos(10000);
        iat.setVadEos(1000 + 1);
        assertEquals(10000, iat.vad_bos);
        assertEquals(1001, iat.vad_eos);
    }
}
