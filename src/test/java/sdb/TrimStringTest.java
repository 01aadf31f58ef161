/*
 * TrimString.TRIM strips leading and trailing spaces, tabs and newlines, keeps inner spaces, turns
 * an all-blank string into an empty one and throws NullPointerException on null.
 */
package sdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TrimStringTest {
    @Test
    public void trimsAndRejectsNull() {
        assertEquals("a b", TrimString.TRIM.invoke(" \ta b\n "));
        assertEquals("", TrimString.TRIM.invoke("   "));
        assertThrows(NullPointerException.class, () -> TrimString.TRIM.invoke(null));
    }
}
