package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.click;
import static com.mirevo.smt.ProgramDriver.field;
import static com.mirevo.smt.ProgramDriver.menuItem;
import static com.mirevo.smt.ProgramDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.core.model.Beat;
import com.mirevo.smt.core.model.Clef;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.model.NoteBeat;
import com.mirevo.smt.core.model.Rest;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.tracker.SheetTracker;
import com.mirevo.smt.statistics.Results;
import com.mirevo.smt.ui.ResultsDialog;
import com.mirevo.smt.util.FileHelper;
import com.mirevo.smt.util.SheetFactory;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Practice runs of the started program on short sheets, played on the stand-in "Stdin MIDI Keyboard" (the notes are
 * written to its standard input at the tracker's positions, so they arrive in time at a high tempo).
 */
class PracticeTest {

    @TempDir
    static File home;

    /** Saves a one-staff sheet at tempo 200, a quarter rest and then the notes, as pFile and opens it. */
    static void openSheet(SheetMusicTeacher pApplication, File pFile, Note... pNotes) throws Exception {
        SheetFactory wFactory = new SheetFactory();
        wFactory.setStaffs(new Clef[] { Clef.TREBLE });
        wFactory.setTempo(200);
        Sheet wSheet = wFactory.create();
        // The quarter rest puts the first note at 32, so its key-down can be sent half a step
        // early without a negative position.
        wSheet.getStaff(0).addRest(new Rest(32));
        for (Note wNote : pNotes) {
            // One beat per note, so the notes follow one another instead of sounding as a chord.
            wSheet.getStaff(0).addNotes(new Note[] { wNote });
        }
        FileHelper.saveFile(wSheet, pFile);
        // Opened on the event thread; a failure is rethrown unchecked so it fails the test through
        // invokeAndWait.
        EventQueue.invokeAndWait(() -> {
            try {
                pApplication.openSheet(pFile);
            }
            catch (Exception pEx) {
                throw new AssertionError(pEx);
            }
        });
    }

    /** Practice > Start, then the Results dialog's Continue once the run is over. */
    static ResultsDialog practise() throws Exception {
        // The Results dialog opens only when the run ends, after this click has returned, so
        // invokeAndWait does not block on it.
        click(menuItem("menuItemPracticeStart"));
        ResultsDialog wDialog = window(ResultsDialog.class);
        click(ProgramDriver.find(wDialog, JButton.class, "buttonContinue"));
        return wDialog;
    }

    @Test
    void practiceRunComparesThePlayedNotesWithTheSheet() throws Exception {
        SheetMusicTeacher wApplication = ProgramDriver.start(home);
        // With length compared, each held quarter must also match the written length.
        wApplication.getSettings().setLengthCompared(true);
        wApplication.getSettings().setMidiInputDevice("Stdin MIDI Keyboard");
        PipedOutputStream wKeyboard = new PipedOutputStream();
        // Replaced before the run starts, so the keyboard device reads the lines written to
        // wKeyboard.
        System.setIn(new PipedInputStream(wKeyboard));
        openSheet(wApplication, new File(home, "scale.smt"), new Note('C', 4, 32), new Note('E', 4, 32), new Note('G', 4, 32));
        // Notes sent half a precision step before their beat (C4 at 32, E4 at 64, G4 at 96), each held a quarter:
        // C4 and G4 right, F4 where E4 is written.
        int wHalfStep = wApplication.getSettings().getPrecision() / 2;
        Map<Long, String> wNotes = Map.of(32L - wHalfStep, "on 60\n", 64L - wHalfStep, "off 60\non 65\n",
                96L - wHalfStep, "off 65\non 67\n", 128L - wHalfStep, "off 67\n");
        SheetTracker wTracker = field(wApplication, "sheetTracker");
        wTracker.addTrackingListener((pSource, pReader, pActualPosition, pSheetPosition) -> {
            // Count-in positions have a negative sheet position and send nothing; lines go out
            // only at actual positions the tracker reports exactly.
            String wLines = pSheetPosition < 0 ? null : wNotes.get(pActualPosition);
            if (wLines != null) {
                try {
                    wKeyboard.write(wLines.getBytes());
                    wKeyboard.flush();
                }
                catch (IOException pEx) {
                    throw new AssertionError(pEx);
                }
            }
        });
        // A model change listener taken off again hears nothing of the run.
        List<Beat[]> wHeard = new ArrayList<>();
        // Added and removed before the run; wHeard must stay empty to show the removal took
        // effect.
        SheetTracker.ModelChangeListener wRemoved = (pSource, pBeats, pPosition) -> wHeard.add(pBeats);
        wTracker.addModelChangeListener(wRemoved);
        wTracker.removeModelChangeListener(wRemoved);
        CountDownLatch wCompleted = new CountDownLatch(1);
        wTracker.addEventListener((pSource, pEvent) -> {
            if (pEvent == SheetTracker.EVENT_COMPLETED) {
                wCompleted.countDown();
            }
        });

        ResultsDialog wDialog = practise();

        // The Results dialog can show before the completed event arrives, so the event gets a
        // short wait of its own.
        assertTrue(wCompleted.await(1, TimeUnit.SECONDS));
        List<String> wPlayed = new ArrayList<>();
        for (Object wElement : ((Sheet) field(wApplication, "played")).getStaff(0).getElements()) {
            if (wElement instanceof NoteBeat) {
                Note wNote = ((NoteBeat) wElement).getNote(0);
                wPlayed.add(wNote + " " + wNote.getLength() + " " + wNote.getComparison());
            }
        }
        // Each note is held 32; the wrong F4 is the only one with comparison 0.
        assertEquals(List.of("C4 32 3", "F4 32 0", "G4 32 3"), wPlayed);
        assertTrue(wHeard.isEmpty());
        Results wResults = wApplication.collectResults();
        // Three notes written, three played, two right, and the run completed.
        assertEquals("scale.smt 3 3 2 true", wResults.getAsset() + " " + wResults.getOriginalNotes() + " "
                + wResults.getNotesPlayed() + " " + wResults.getNotesPlayedCorrectly() + " " + wResults.getCompleted());
        assertEquals(wResults.getNotesPlayedCorrectly(), wDialog.getResults().getNotesPlayedCorrectly());
        // Closed last, so the keyboard's input ends only after the checks.
        wKeyboard.close();
    }
}
