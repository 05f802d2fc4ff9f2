/*
 * Checks the TTUtils properties store against real files in the .TTGUI folder under the running
 * JVM's user.home, and checks its stack-trace text and hex-to-binary conversion.
 */
package TelraTra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.*;

public class TTUtilsTest {

    @Test
    public void userCopyReplacesShippedSetAndSaveWritesLoadedSets() throws Exception {
        File dir = new File(System.getProperty("user.home"), ".TTGUI");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "Shadowed.ini"))) {
            w.write("Origin=user\n");
        }

        Properties p = TTUtils.loadProperties("Shadowed");
        assertEquals("user", p.getProperty("Origin"));
        // A user file replaces the shipped set of the same name completely.
        assertNull("the two are not merged", p.getProperty("OnlyShipped"));

        p.setProperty("Edited", "yes");
        Properties fresh = new Properties();
        fresh.setProperty("Key", "value");
        TTUtils.putPropertiesIntoStore("Fresh", fresh);
        // saveProperties writes every set in the store, both loaded and added ones. The Edited key
        // shows that the object returned by loadProperties is the one saved.
        TTUtils.saveProperties();

        Properties back = new Properties();
        back.load(new FileInputStream(new File(dir, "Shadowed.ini")));
        assertEquals("yes", back.getProperty("Edited"));
        back.load(new FileInputStream(new File(dir, "Fresh.ini")));
        assertEquals("value", back.getProperty("Key"));
    }

    @Test
    public void stackTraceAsStringGivesTheTrace() {
        String s = TTUtils.stackTraceAsString(new IllegalStateException("boom"));

        assertTrue(s, s.startsWith("Stack trace follows:\njava.lang.IllegalStateException: boom\n\tat TelraTra.TTUtilsTest."));
    }

    @Test
    public void hexConvertsToBinaryDigits() {
        // The first hex digit loses its leading zeros and each later digit gives four bits ("0x01"
        // gives "" plus "0001"). The 0x prefix is optional. "0x0" gives "", while no digits at all
        // gives null.
        assertEquals("11111", TTUtils.convertHexToBinary("0x1F"));
        assertEquals("0001", TTUtils.convertHexToBinary("0x01"));
        assertEquals("101", TTUtils.convertHexToBinary("5"));
        assertEquals("", TTUtils.convertHexToBinary("0x0"));
        assertNull(TTUtils.convertHexToBinary("0x"));
        assertNull(TTUtils.convertHexToBinary(""));
    }
}
