/*
 * Checks that 1609.344 meters, one mile, converts to 1.0 within 1e-9.
 */
package com.elvotor.moonrunapp.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertHelperTest {

    @Test
    public void metersToMiles() {
        assertEquals(1.0, ConvertHelper.convertMeterToMiles(1609.344), 1e-9);
    }
}
