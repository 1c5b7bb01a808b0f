/*
 * Checks that GOUtils maps BaseType values to singular and plural names and back, including
 * borrowed names and fallbacks.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GOUtilsTest {

    @Test
    public void typesResolveToTheirNames() {
        assertEquals("artist", GOUtils.getNameForType(GOUtils.BaseType.ARTIST));
        assertEquals("ads", GOUtils.getPluralNameForType(GOUtils.BaseType.AD));
        // DATE reports the venue names in both forms, so the mapping is not one-to-one.
        assertEquals("venue", GOUtils.getNameForType(GOUtils.BaseType.DATE));
        assertEquals("venues", GOUtils.getPluralNameForType(GOUtils.BaseType.DATE));
        // UNDEFINED has no name and yields null.
        assertNull(GOUtils.getNameForType(GOUtils.BaseType.UNDEFINED));
    }

    @Test
    public void namesResolveToTheirTypesOrEvent() {
        assertEquals(GOUtils.BaseType.PERFORMANCE, GOUtils.getTypeForName("performance"));
        assertEquals(GOUtils.BaseType.VENUE, GOUtils.getTypeForName("venue"));
        // Reverse lookup falls back to EVENT, both for "date" and for null.
        assertEquals(GOUtils.BaseType.EVENT, GOUtils.getTypeForName("date"));
        assertEquals(GOUtils.BaseType.EVENT, GOUtils.getTypeForName(null));
    }
}
