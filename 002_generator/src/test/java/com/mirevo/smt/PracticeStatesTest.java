/*
 * Starts the program with -debug and follows the Practice item's text through Start, Pause,
 * Continue and Stop, with both Stop controls enabled only during a run. It then stops a run from
 * inside the tracker's pause notification and finally dumps the original and played sheets to the
 * working folder.
 */
package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.await;
import static com.mirevo.smt.ProgramDriver.click;
import static com.mirevo.smt.ProgramDriver.clickLater;
import static com.mirevo.smt.ProgramDriver.field;
import static com.mirevo.smt.ProgramDriver.find;
import static com.mirevo.smt.ProgramDriver.mainDialog;
import static com.mirevo.smt.ProgramDriver.menuItem;
import static com.mirevo.smt.ProgramDriver.window;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.core.tracker.SheetTracker;
import com.mirevo.smt.ui.ResultsDialog;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Practice > Start / Pause / Continue and Stop as the menu and toolbar show them; then Debug > Dump sheets. */
class PracticeStatesTest {

    @TempDir
    static File home;

    @Test
    void startPauseContinueStopThenDumpSheets() throws Exception {
        SheetMusicTeacher wApplication = ProgramDriver.start(home, "-debug");
        JMenuItem wItem = menuItem("menuItemPracticeStart");
        JMenuItem wStop = menuItem("menuItemPracticeStop");
        AbstractButton wToolbarStop = find(mainDialog(), AbstractButton.class, "toolbarButtonPracticeStop");
        assertFalse(wStop.isEnabled());

        click(wItem);
        await(() -> wItem.getText().equals("Pause"), "Pause is offered");
        assertTrue(wStop.isEnabled() && wToolbarStop.isEnabled());
        click(wItem);
        await(() -> wItem.getText().equals("Continue"), "Continue is offered");
        click(wItem);
        await(() -> wItem.getText().equals("Pause"), "Pause is offered again");
        click(wStop);
        await(() -> wItem.getText().equals("Start"), "Start is offered");
        assertFalse(wStop.isEnabled() || wToolbarStop.isEnabled());
        ResultsDialog wResults = window(ResultsDialog.class);
        EventQueue.invokeAndWait(wResults::dispose);

        // Stop pressed while the tracker still tells its listeners of a pause: the run ends all the same.
        ((SheetTracker) field(wApplication, "sheetTracker")).addEventListener((pSource, pEvent) -> {
            if (pEvent == SheetTracker.EVENT_PAUSED) {
                clickLater(wStop);
                // Holds this notification until the tracker has stopped tracking, then 100 ms
                // more, so the stop takes effect while the pause is still being announced.
                await(() -> !pSource.isTracking(), "Stop reaches the tracker");
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException pEx) {
                    throw new AssertionError(pEx);
                }
            }
        });
        // The listener stays registered, and the second click of this run raises the pause that
        // triggers it.
        click(wItem);
        await(() -> wItem.getText().equals("Pause"), "Pause is offered");
        click(wItem);
        // The item goes back to Start with no Continue step, because the stop inside the pause
        // ended the run.
        await(() -> wItem.getText().equals("Start"), "Start is offered after a Stop during the pause");
        ResultsDialog wStopped = window(ResultsDialog.class);
        EventQueue.invokeAndWait(wStopped::dispose);

        // The sheets are dumped into the working folder.
        File wOriginal = new File("debugOriginal.smt");
        File wPlayed = new File("debugPlayed.smt");
        try {
            click(menuItem("menuItemDumpSheets"));
            // A missing file has length 0, so this checks that both files exist and are not empty.
            assertTrue(wOriginal.length() > 0 && wPlayed.length() > 0);
        }
        finally {
            // Deleted in finally so no dump files stay in the working folder, even when the check
            // fails.
            wOriginal.delete();
            wPlayed.delete();
        }
    }
}
