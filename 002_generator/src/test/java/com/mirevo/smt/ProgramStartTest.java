/*
 * Checks that the program comes up with a drawn sheet, both in a normal start and while the event
 * thread is blocked as the constructor runs. The first test starts through ProgramDriver and
 * inspects the main window's sheet view. The second builds SheetMusicTeacher directly while a
 * queued task holds the event thread on a latch, releases the latch, and waits for the queue to
 * drain before checking the window.
 */
package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.field;
import static com.mirevo.smt.ProgramDriver.mainDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.core.view.PageView;
import com.mirevo.smt.core.view.SheetView;
import com.mirevo.smt.ui.MainDialog;

import java.awt.EventQueue;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramStartTest {

    @TempDir
    static File home;

    @Test
    void startsWithTheDefaultGeneratorsSheetDrawn() throws Exception {
        SheetMusicTeacher wApplication = ProgramDriver.start(home);

        assertTrue(mainDialog().isShowing());
        assertEquals("Single notes (treble and bass clef)", wApplication.getSheetResource().toString());
        SheetView wSheetView = mainDialog().getSheetRenderer().getSheetView();
        List<PageView> wPages = wSheetView.getPageViews();
        assertFalse(wPages.isEmpty());
        assertFalse(wPages.get(0).getRowViews().get(0).getMeasuresViews().isEmpty());
        assertTrue(new File(home, ".smt").isDirectory());
    }

    /** The event thread is still busy when the program sets its first sheet, before the window was ever rendered. */
    @Test
    void startsWhileTheEventThreadIsBusy() throws Exception {
        // The queued task waits on this latch, so every event the constructor posts stays queued
        // behind it until countDown runs in the finally block.
        CountDownLatch wStarted = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                wStarted.await();
            }
            catch (InterruptedException pEx) {
                throw new AssertionError(pEx);
            }
        });
        SheetMusicTeacher wApplication;
        try {
            System.setProperty("user.home", home.getAbsolutePath());
            // The property is set and the constructor is called directly, because
            // ProgramDriver.start ends with invokeAndWait, which would wait forever behind the
            // blocked task while the latch is still up.
            wApplication = new SheetMusicTeacher(new String[0]);
        }
        finally {
            // This is in finally so that a throwing constructor still frees the event thread;
            // otherwise it would stay blocked for good.
            wStarted.countDown();
        }
        MainDialog wUi = field(wApplication, "ui");
        // An empty task that is run and waited for: when it returns, every event queued before it,
        // including whatever the constructor posted, has been handled.
        EventQueue.invokeAndWait(() -> { });

        assertTrue(wUi.isShowing());
        // The renderer must hold the sheet the application keeps in original, so the sheet set
        // while the thread was busy reached the window.
        assertEquals(field(wApplication, "original"), wUi.getSheetRenderer().getSheet());
        assertFalse(wUi.getSheetRenderer().getSheetView().getPageViews().isEmpty());
        // The window is disposed on the event thread, so it stops being displayable for
        // mainDialog() lookups.
        EventQueue.invokeAndWait(wUi::dispose);
    }
}
