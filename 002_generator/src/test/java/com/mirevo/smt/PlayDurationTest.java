/*
 * Starts the program once for the class and records its tracker's count-in and started events.
 * From the Results dialog it checks that a run stopped while paused passes no time to the next
 * run, and that a run stopped during its count-in reports no play time.
 */
package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.await;
import static com.mirevo.smt.ProgramDriver.click;
import static com.mirevo.smt.ProgramDriver.field;
import static com.mirevo.smt.ProgramDriver.menuItem;
import static com.mirevo.smt.ProgramDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.core.tracker.SheetTracker;
import com.mirevo.smt.ui.ResultsDialog;

import java.awt.EventQueue;
import java.io.File;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The play duration of a run, counted from its start after the count-in, in the Results dialog shown at its Stop. */
class PlayDurationTest {

    @TempDir
    static File home;

    /**
     * Each event releases one permit, so a test waits for a count-in or a start by acquiring with
     * a time limit.
     */
    static final Semaphore countIn = new Semaphore(0);
    static final Semaphore started = new Semaphore(0);
    static long startedAt;

    @BeforeAll
    static void start() throws Exception {
        SheetMusicTeacher wApplication = ProgramDriver.start(home);
        ((SheetTracker) field(wApplication, "sheetTracker")).addEventListener((pSource, pEvent) -> {
            if (pEvent == SheetTracker.EVENT_COUNT_IN) {
                countIn.release();
            } else if (pEvent == SheetTracker.EVENT_STARTED) {
                // Set before the release, so it marks the start of the run the test has just
                // waited for.
                startedAt = System.currentTimeMillis();
                started.release();
            }
        });
    }

    @Test
    void aRunStoppedWhilePausedLeavesNoTimeToTheNextRun() throws Exception {
        JMenuItem wItem = menuItem("menuItemPracticeStart");

        click(wItem);
        assertTrue(started.tryAcquire(20, TimeUnit.SECONDS));
        Thread.sleep(500);
        click(wItem);
        await(() -> wItem.getText().equals("Continue"), "Continue is offered");
        Thread.sleep(500);
        stopAndReadPlayDuration();

        click(wItem);
        assertTrue(started.tryAcquire(20, TimeUnit.SECONDS));
        Thread.sleep(300);
        long wPlayDuration = stopAndReadPlayDuration();
        long wWallClock = System.currentTimeMillis() - startedAt;
        // The second run's play duration must not exceed the wall time since its own start; time
        // left over from the first run's pause would push it over.
        assertTrue(wPlayDuration <= wWallClock, wPlayDuration + " ms played in " + wWallClock + " ms");
    }

    @Test
    void aRunStoppedDuringItsCountInHasPlayedNothing() throws Exception {
        // Permits left by earlier runs are dropped so the acquire waits for this run's count-in.
        countIn.drainPermits();
        click(menuItem("menuItemPracticeStart"));
        assertTrue(countIn.tryAcquire(20, TimeUnit.SECONDS));
        assertEquals(0L, stopAndReadPlayDuration());
    }

    /**
     * Stops the run, takes the Results dialog it opens, closes it on the event thread and returns
     * its play duration.
     */
    private static long stopAndReadPlayDuration() throws Exception {
        click(menuItem("menuItemPracticeStop"));
        ResultsDialog wResults = window(ResultsDialog.class);
        EventQueue.invokeAndWait(wResults::dispose);
        return wResults.getResults().getPlayDuration();
    }
}
