package com.ui.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConversionTest {
    /** Delay units: 343 mm per ms, an inch is 25.4 mm, ms stays ms; each converts back to the same ms. */
    @Test
    public void delayUnitsConvertToAndFromMs() {
        assertEquals(343.0, CCommon.MsToMm(1), 1e-9);
        assertEquals(2.0, CCommon.MmtoMs(686), 1e-9);
        assertEquals(343.0, CCommon.MsToOther(1, "mm"), 1e-9);
        // 1 ms is 343 mm, and 343 / 25.4 = 13.5039 in, so the tolerance sits in the fourth
        // decimal.
        assertEquals(13.5039, CCommon.MsToOther(1, "in"), 1e-4);
        assertEquals(1.5, CCommon.MsToOther(1.5, "ms"), 1e-9);
        for (String unit : new String[]{"mm", "in", "ms"})
            assertEquals(unit, 0.37, CCommon.OtherToMs(CCommon.MsToOther(0.37, unit), unit), 1e-9);
    }
}
