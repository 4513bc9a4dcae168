/*
 * Starts the program on a temporary home folder, turns the metronome off, loads a generator and
 * then a saved sheet, and exits through the Sheet menu with System.exit refused. A second start in
 * the same JVM must then read back the settings written on the way out.
 */
package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.click;
import static com.mirevo.smt.ProgramDriver.clickLater;
import static com.mirevo.smt.ProgramDriver.find;
import static com.mirevo.smt.ProgramDriver.menuItem;
import static com.mirevo.smt.ProgramDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.config.resource.SheetGeneratorResource;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.security.Permission;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sheet > Exit saves settings.xml, which the next start reads back. */
class ExitTest {

    @TempDir
    static File home;

    @Test
    @SuppressWarnings("removal")
    void settingsSavedOnExitAreReadAtTheNextStart() throws Exception {
        SheetMusicTeacher wApplication = ProgramDriver.start(home);
        click(menuItem("checkboxMenuItemOptionsMetronome"));
        // One click turns the metronome off, so it was on at the start.
        assertFalse(wApplication.getSettings().metronomeEnabled);
        EventQueue.invokeAndWait(() -> wApplication.setSheetResource(new SheetGeneratorResource(wApplication,
                "smt/com.mirevo.smt.plugin.generator.ScalesSheetGenerator")));
        File wSheet = new File(home, "a sheet.smt");
        wApplication.saveSheet(wSheet);
        EventQueue.invokeAndWait(() -> {
            try {
                // Opening the saved file makes it the current resource and the newest entry in the
                // recent list checked after the restart.
                wApplication.openSheet(wSheet);
            }
            catch (IOException pEx) {
                throw new AssertionError(pEx);
            }
        });

        // A security manager that allows everything but exit turns the program's System.exit into
        // a SecurityException, so the JVM running the test keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission pPermission) {
            }

            @Override
            public void checkExit(int pStatus) {
                throw new SecurityException("exit " + pStatus);
            }
        });
        try {
            // The click is queued with clickLater, and the test then looks for the message box it
            // raises.
            clickLater(menuItem("menuItemSheetExit"));
            // The program reports the refused exit in a message box.
            JDialog wError = window(JDialog.class);
            assertEquals("exit 0", find(wError, JOptionPane.class, null).getMessage());
            EventQueue.invokeAndWait(wError::dispose);
        }
        finally {
            // Removed in finally so no later code runs under the manager that refuses exit.
            System.setSecurityManager(null);
        }
        assertTrue(new File(home, ".smt/settings.xml").isFile());

        SheetMusicTeacher wRestarted = ProgramDriver.start(home);
        assertFalse(wRestarted.getSettings().metronomeEnabled);
        assertFalse(menuItem("checkboxMenuItemOptionsMetronome").isSelected());
        assertEquals(wApplication.getRecentlyUsedSheetResourcesList(), wRestarted.getRecentlyUsedSheetResourcesList());
        // Newest first: the opened file, then the Scales generator, then Single notes, which this
        // test never chose.
        assertEquals("[a sheet.smt, Scales, Single notes (treble and bass clef)]",
                wRestarted.getRecentlyUsedSheetResourcesList().toString());
        assertEquals("a sheet.smt", wRestarted.getSheetResource().toString());
    }
}
