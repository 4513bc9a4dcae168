/*
 * Checks Note's two number schemes, a MIDI index with middle C at 60 and a diatonic pitch that
 * counts letter steps from C4 as 0. It also checks parsing and the score compare gives a played
 * note under a key signature.
 */
package com.mirevo.smt.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class NoteTest {

	@Test
	void midiAndDiatonicConversions() {
		assertEquals(0, Note.noteToPitch('C', 4));
		assertEquals(60, Note.MIDDLE_C.toIndex());
		assertEquals(-1, new Note(59).getPitch());
		assertEquals("B3", new Note(59).toString(true));
		assertEquals("C#4", new Note(61).toString(true));
		assertEquals("G#2", new Note(44).toString(true));
		// G2 is ten letter steps below C4, so its pitch is -10; pitch -12 likewise lands on E in
		// octave 2.
		assertEquals(-10, new Note(43).getPitch());
		assertEquals(58, new Note('B', Accidental.FLAT, 3).toIndex());
		assertEquals(72, new Note(Note.noteToPitch('C', 5), null).toIndex());
		assertEquals('E', new Note(-12, null).getNote());
		assertEquals(2, new Note(-12, null).getOctave());
		assertEquals(new Note('B', Accidental.FLAT, 3), Note.parse("Bb3"));
		assertNull(Note.parse("H4"));
	}

	@Test
	void parseWithoutOctaveIsNoNote() {
		assertNull(Note.parse("C#"));
		assertNull(Note.parse("Bbx"));
	}

	@Test
	void compareWithAndWithoutKeySignature() {
		Note wF = new Note('F', 4, 32);
		KeySignature wGMajor = new KeySignature();
		wGMajor.getAccidentals()[Note.noteToPitch('F')] = Accidental.SHARP;

		assertEquals(0, wF.compare(new Note(66, 32), null));
		// The plain F takes G major's sharp, so MIDI 66 matches in pitch and length and scores 3;
		// at length 16 only the pitch matches, which gives 2.
		assertEquals(3, wF.compare(new Note(66, 32), wGMajor));
		assertEquals(2, wF.compare(new Note(66, 16), wGMajor));
		assertEquals(0, wF.compare(new Note(65, 32), wGMajor));
		assertEquals(3, wF.compare(new Note(65, 32), KeySignature.DEFAULT));
		assertEquals(3, new Note('F', Accidental.NATURAL, 4, 32).compare(new Note(65, 32), wGMajor));
		assertEquals(2, new Note('G', Accidental.FLAT, 4, 32).compare(new Note(66, 64), null));
	}
}
