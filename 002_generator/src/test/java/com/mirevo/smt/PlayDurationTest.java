package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.await;
import static com.mirevo.smt.ProgramDriver.click;
import static com.mirevo.smt.ProgramDriver.field;
import static com.mirevo.smt.ProgramDriver.menuItem;
import static com.mirevo.smt.ProgramDriver.window;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.core.tracker.SheetTracker;
import com.mirevo.smt.ui.ResultsDialog;

import java.awt.EventQueue;
import java.io.File;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The play duration of a run, counted from its start after the count-in, that follows one stopped while paused. */
class PlayDurationTest {

    @TempDir
    static File home;

    @Test
    void aRunStoppedWhilePausedLeavesNoTimeToTheNextRun() throws Exception {
        SheetMusicTeacher wApplication = ProgramDriver.start(home);
        Semaphore wStarted = new Semaphore(0);
        long[] wStartedAt = new long[1];
        ((SheetTracker) field(wApplication, "sheetTracker")).addEventListener((pSource, pEvent) -> {
            if (pEvent == SheetTracker.EVENT_STARTED) {
                wStartedAt[0] = System.currentTimeMillis();
                wStarted.release();
            }
        });
        JMenuItem wItem = menuItem("menuItemPracticeStart");
        JMenuItem wStop = menuItem("menuItemPracticeStop");

        click(wItem);
        assertTrue(wStarted.tryAcquire(20, TimeUnit.SECONDS));
        Thread.sleep(500);
        click(wItem);
        await(() -> wItem.getText().equals("Continue"), "Continue is offered");
        Thread.sleep(500);
        click(wStop);
        ResultsDialog wResults = window(ResultsDialog.class);
        EventQueue.invokeAndWait(wResults::dispose);

        click(wItem);
        assertTrue(wStarted.tryAcquire(20, TimeUnit.SECONDS));
        Thread.sleep(300);
        click(wStop);
        long wPlayDuration = window(ResultsDialog.class).getResults().getPlayDuration();
        long wWallClock = System.currentTimeMillis() - wStartedAt[0];
        assertTrue(wPlayDuration <= wWallClock, wPlayDuration + " ms played in " + wWallClock + " ms");
    }
}
