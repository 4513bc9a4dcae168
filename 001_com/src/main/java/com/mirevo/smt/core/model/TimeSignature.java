package com.mirevo.smt.core.model;

/**
 * A time signature: a number of notes of a given length per measure.
 */
public class TimeSignature implements State {

	/**
	 * 4/4.
	 */
	public static final TimeSignature DEFAULT = new TimeSignature(4, 32);

	private int noteCount;

	/**
	 * The length of one note, in 1/128 of a whole note.
	 */
	private int noteLength;

	private TimeSignature() {
	}

	private TimeSignature(int pNoteCount, int pNoteLength) {
		noteCount = pNoteCount;
		noteLength = pNoteLength;
	}

	public int getNoteCount() {
		return noteCount;
	}

	public int getNoteLength() {
		return noteLength;
	}

	/**
	 * @return the length of a measure, in 1/128 of a whole note
	 */
	public int getTotalLength() {
		return noteCount * noteLength;
	}

	/**
	 * @param pNoteLength
	 *            a length in 1/128 of a whole note
	 * @return the note value written in a time signature (32 gives 4)
	 */
	public static int getNoteLengthAsNoteValue(int pNoteLength) {
		return 128 / pNoteLength;
	}
}
