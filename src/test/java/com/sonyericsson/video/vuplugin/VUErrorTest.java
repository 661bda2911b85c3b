/*
 * Checks that this VUError and the other package's VUError map to each other by code in both
 * directions and with equal names, that both have as many values, and that the unmapped code -7
 * falls back to ERROR_UNKNOWN.
 */
package com.sonyericsson.video.vuplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VUErrorTest {

    @Test
    public void bothServicePackagesShareOneSetOfCodes() {
        for (VUError error : VUError.values()) {
            com.draratro.snei.vu.vuplugin.VUError other =
                    com.draratro.snei.vu.vuplugin.VUError.fromCode(error.toCode());
            assertEquals(error.name(), other.name());
            assertEquals(error, VUError.fromCode(other.toCode()));
        }
        assertEquals(VUError.values().length,
                com.draratro.snei.vu.vuplugin.VUError.values().length);
        assertEquals(VUError.ERROR_UNKNOWN, VUError.fromCode(-7));
    }
}
