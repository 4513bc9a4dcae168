package com.mirevo.smt.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A chord: the notes of a chord type built on a root, in root position.
 */
public class Chord extends NoteBeat {

	/**
	 * Chord types, by their intervals in semitones above the root.
	 */
	public enum Type {

		MAJOR(0, 4, 7),

		MINOR(0, 3, 7),

		DIMINISHED(0, 3, 6),

		AUGMENTED(0, 4, 8),

		DOMINANT_SEVENTH(0, 4, 7, 10),

		MAJOR_SEVENTH(0, 4, 7, 11),

		MINOR_SEVENTH(0, 3, 7, 10);

		private final int[] intervals;

		private Type(int... pIntervals) {
			intervals = pIntervals;
		}
	}

	private Type type;

	private Chord() {
	}

	/**
	 * @param pRoot
	 *            the root (its pitch and accidental are used)
	 * @param pType
	 *            the chord type
	 * @param pLength
	 *            the length of the notes
	 */
	public Chord(Note pRoot, Type pType, int pLength) {
		super(buildNotes(pRoot, pType, pLength));
		type = pType;
	}

	/**
	 * Spells the notes of a chord on every other step above the root.
	 */
	private static List<Note> buildNotes(Note pRoot, Type pType, int pLength) {
		List<Note> wNotes = new ArrayList<Note>();
		for (int i = 0; i < pType.intervals.length; i++) {
			int wIndex = pRoot.toIndex() + pType.intervals[i];
			int wPitch = pRoot.getPitch() + 2 * i;
			int wShift = wIndex - new Note(wPitch, null).toIndex();
			if (wShift == 0) {
				wNotes.add(new Note(wPitch, null, pLength));
			} else if (wShift == 1 || wShift == -1) {
				wNotes.add(new Note(wPitch, wShift > 0 ? Accidental.SHARP : Accidental.FLAT, pLength));
			} else {
				wNotes.add(new Note(wIndex, pLength));
			}
		}
		return wNotes;
	}

	/**
	 * @return the root, the lowest note
	 */
	public Note getRoot() {
		return getLowestNote();
	}

	public Type getType() {
		return type;
	}
}
