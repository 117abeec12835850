/*
 * Checks what a freshly initialized Beryllium reports through getProperty: key 2 matches
 * Version.SEQUENCE, key 3 matches Version.NAME, and key 1 is a list of exactly two
 * LiveUpdatePackages, the revocation list first and the config second. Both start at sequence
 * number 0 because the temporary storage folder is new, so no LiveUpdate has been applied.
 */
package com.lanretro.starmobile.beryllium;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BerylliumTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void initializedBerylliumReportsItsVersionAndPackages() throws Exception {
        Beryllium beryllium = new BerylliumFactoryImpl(RuntimeEnvironment.getApplication())
                .createBeryllium();
        beryllium.initialize(folder.newFolder());

        assertEquals(Version.SEQUENCE, beryllium.getProperty(2));
        assertEquals(Version.NAME, beryllium.getProperty(3));
        List packages = (List) beryllium.getProperty(1);
        assertEquals(2, packages.size());
        assertEquals("AppInsight Revocation List", ((LiveUpdatePackage) packages.get(0)).getProduct());
        assertEquals("Beryllium Config", ((LiveUpdatePackage) packages.get(1)).getProduct());
        assertEquals(0L, ((LiveUpdatePackage) packages.get(0)).getSequenceNumber());
        assertEquals(0L, ((LiveUpdatePackage) packages.get(1)).getSequenceNumber());
    }
}
