/*
 * Builds one two-staff sheet and checks it four ways: a save and load through FileHelper compared
 * element by element, a SheetReader walk over start positions and the beats that begin there, the
 * counts of the comparison result with the events a note sends, and NoteBeat's copying and
 * sorting. Lengths use 32 for a quarter and 128 for a whole.
 */
package com.mirevo.smt.core.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mirevo.smt.core.reader.SheetReader;
import com.mirevo.smt.util.FileHelper;
import com.mirevo.smt.util.SheetFactory;

class SheetModelTest {

	/**
	 * Staff 0: C4 F#4 rest C4 (quarters), tempo 100, whole rest. Staff 1: C major chord (whole), Bb2 E2 (halves).
	 */
	@SuppressWarnings("unchecked")
	static Sheet createSheet() {
		Sheet wSheet = SheetFactory.createFourFourTrebleBassClefSheet("Title", "Author", 70);
		Staff wTreble = wSheet.getStaff(0);
		// The factory's own elements fill treble indices 0 to 3, so this first note sits at index
		// 4; on the bass staff the chord lands at index 1.
		wTreble.getElements().add(new NoteBeat(new Note('C', 4, 32)));
		wTreble.getElements().add(new NoteBeat(new Note('F', Accidental.SHARP, 4, 32)));
		wTreble.getElements().add(new RestBeat(new Rest(32)));
		// Pitch 0 with no accidental is C4 again, so it is equal to the note at index 4 but a
		// separate object, and both stay that way after loading.
		wTreble.getElements().add(new NoteBeat(new Note(Note.noteToPitch('C', 4), null, 32)));
		wTreble.getElements().add(new Tempo(100));
		wTreble.addRest(new Rest(128));
		Staff wBass = wSheet.getStaff(1);
		wBass.addBeat(new Chord(new Note('C', 3), Chord.Type.MAJOR, 128));
		wBass.getElements().add(new NoteBeat(new Note(Note.noteToPitch('B', 2), Accidental.FLAT, 64)));
		wBass.addNotes(new Note[] {new Note('E', 2, 64)});
		return wSheet;
	}

	@Test
	void savedSheetReadsBackBeatForBeat(@TempDir File pDir) throws Exception {
		Sheet wSheet = createSheet();
		((NoteBeat) wSheet.getStaff(0).getElements().get(4)).getNote(0).activate();
		// The note activated above is inactive after loading and has comparison -1, so neither its
		// active state nor its comparison goes through the file.
		File wFile = new File(pDir, "sheet.smt");
		FileHelper.saveFile(wSheet, wFile);
		Sheet wLoaded = (Sheet) FileHelper.loadFile(wFile, FileHelper.FileType.MODEL);

		assertEquals("Title", wLoaded.getTitle());
		assertEquals("Author", wLoaded.getAuthor());
		assertEquals(wSheet.getStaffs().size(), wLoaded.getStaffs().size());
		for (int s = 0; s < wSheet.getStaffs().size(); s++) {
			List<?> wExpected = wSheet.getStaff(s).getElements();
			List<?> wActual = wLoaded.getStaff(s).getElements();
			assertEquals(wExpected.size(), wActual.size());
			for (int i = 0; i < wExpected.size(); i++) {
				// Elements are matched by their describe strings, not equals, so a loaded object
				// passes when its class, durations, lengths and settings agree.
				assertEquals(describe(wExpected.get(i)), describe(wActual.get(i)), "staff " + s + " element " + i);
			}
		}
		List<?> wTreble = wLoaded.getStaff(0).getElements();
		Note wFirst = ((NoteBeat) wTreble.get(4)).getNote(0);
		Note wLast = ((NoteBeat) wTreble.get(7)).getNote(0);
		assertEquals(wFirst, wLast);
		assertNotSame(wFirst, wLast);
		assertFalse(wFirst.isActive());
		assertEquals(-1, wFirst.getComparison());
		Chord wChord = (Chord) wLoaded.getStaff(1).getElements().get(1);
		assertEquals(new Note('C', 3, 128), wChord.getRoot());
		assertEquals(Chord.Type.MAJOR, wChord.getType());
	}

	/**
	 * Turns an element into text from its class and content: a beat lists each duration's class,
	 * text and length plus the beat's minimum length, and signatures, tempo and anything else each
	 * have their own form.
	 */
	private static String describe(Object pElement) {
		if (pElement instanceof Beat) {
			Beat wBeat = (Beat) pElement;
			StringBuilder wSb = new StringBuilder(pElement.getClass().getSimpleName());
			for (int i = 0; i < wBeat.getDurationCount(); i++) {
				Duration wDuration = wBeat.getDuration(i);
				wSb.append(' ').append(wDuration.getClass().getSimpleName()).append(wDuration).append('/')
						.append(wDuration.getLength());
			}
			return wSb.append(" min ").append(wBeat.getMinimumLength()).toString();
		}
		if (pElement instanceof KeySignature) {
			return "KeySignature " + java.util.Arrays.toString(((KeySignature) pElement).getAccidentals());
		}
		if (pElement instanceof TimeSignature) {
			TimeSignature wTs = (TimeSignature) pElement;
			return "TimeSignature " + wTs.getNoteCount() + "/" + wTs.getNoteLength();
		}
		if (pElement instanceof Tempo) {
			return "Tempo " + ((Tempo) pElement).getValue();
		}
		return String.valueOf(pElement);
	}

	@Test
	void sheetReaderWalksPositionsAndStates() {
		Sheet wSheet = createSheet();
		List<?> wTreble = wSheet.getStaff(0).getElements();
		List<?> wBass = wSheet.getStaff(1).getElements();
		SheetReader wReader = new SheetReader(wSheet);
		assertSame(Clef.TREBLE, wReader.getStaffReaders()[0].getState(Clef.class));
		assertSame(Clef.BASS, wReader.getStaffReaders()[1].getState(Clef.class));
		assertEquals(128, wReader.getState(TimeSignature.class).getTotalLength());

		List<Long> wPositions = new ArrayList<Long>();
		List<Object> wBeats = new ArrayList<Object>();
		List<Object> wTempos = new ArrayList<Object>();
		// Each read moves to the next position where any staff starts a beat: the treble quarters
		// give 0, 32, 64 and 96, the whole rest and the bass Bb2 both start at 128, and E2 follows
		// the Bb2 half note (64) at 192.
		while (wReader.canRead()) {
			wReader.read();
			wPositions.add(wReader.getPosition());
			wBeats.add(wReader.getStaffReaders()[0].getBeat());
			wBeats.add(wReader.getStaffReaders()[1].getBeat());
			wTempos.add(wReader.getState(Tempo.class).getValue());
		}
		assertEquals(List.of(0L, 32L, 64L, 96L, 128L, 192L), wPositions);
		// A staff reader's beat is null where nothing starts at that position, as where the bass
		// whole chord still sounds at 32, 64 and 96, or the treble whole rest at 192.
		assertArrayEquals(new Object[] {wTreble.get(4), wBass.get(1), wTreble.get(5), null, wTreble.get(6), null,
				wTreble.get(7), null, wTreble.get(9), wBass.get(2), null, wBass.get(3)}, wBeats.toArray());
		// The tempo element stands after the fourth quarter, so 100 takes effect at 128; before
		// that the factory's 70 holds.
		assertEquals(List.of(70, 70, 70, 70, 100, 100), wTempos);
	}

	@Test
	void comparisonCountsNotesAndCorrectOnes() {
		Sheet wSheet = createSheet();
		// Rests are not counted: three treble notes, three chord notes and two bass notes make 8.
		assertEquals(8, wSheet.getComparisonResult().getNoteCount());
		assertEquals(0, wSheet.getComparisonResult().getNotesPlayedCorrectly());

		Chord wChord = (Chord) wSheet.getStaff(1).getElements().get(1);
		List<Event> wEvents = new ArrayList<Event>();
		wChord.getNote(0).addEventListener((Model.EventListener<Note>) (pSource, pEvent) -> wEvents.add(pEvent));
		wChord.getNote(0).applyComparison(3);
		wChord.getNote(1).applyComparison(2);
		wChord.getNote(2).applyComparison(0);
		((NoteBeat) wSheet.getStaff(0).getElements().get(4)).getNote(0).applyComparison(3);
		assertEquals(8, wSheet.getComparisonResult().getNoteCount());
		// Only a comparison of 3 counts as correct: chord note 0 and the treble note give 2, while
		// chord note 1 at 2 and chord note 2 at 0 do not.
		assertEquals(2, wSheet.getComparisonResult().getNotesPlayedCorrectly());

		wChord.getNote(0).setLength(64);
		wChord.getNote(0).activate();
		assertEquals(List.of(Event.COMPARISON_CHANGED, Event.LENGTH_CHANGED, Event.ACTIVE_CHANGED), wEvents);
	}

	@Test
	void noteBeatCopiesAndSortsNotes() {
		List<Note> wNotes = new ArrayList<Note>(List.of(new Note(67), new Note(60), new Note(64)));
		NoteBeat wBeat = new NoteBeat(wNotes);
		// Clearing the source list leaves the beat's three notes intact, and they come back in
		// ascending order: 60, 64, 67.
		wNotes.clear();
		assertEquals(3, wBeat.getNoteCount());
		assertEquals(60, wBeat.getLowestNote().toIndex());
		assertEquals(64, wBeat.getNote(1).toIndex());
		assertEquals(67, wBeat.getHighestNote().toIndex());
	}
}
