/*
 * Holds the notes of one beat and exposes them to Beat as its durations, so the shortest note sets
 * the beat's minimum length. It also reports the lowest, highest and longest note. Only the list
 * constructor sorts; a single note needs no sorting.
 */
package com.mirevo.smt.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A beat of notes played together, kept from the lowest to the highest.
 */
public class NoteBeat extends Beat {

	private static final Comparator<Note> LOW_TO_HIGH = new Comparator<Note>() {

		@Override
		public int compare(Note pNote1, Note pNote2) {
			int wDifference = pNote1.getPitch() - pNote2.getPitch();
			// Orders by staff pitch first, breaking ties with toIndex.
			return wDifference != 0 ? wDifference : pNote1.toIndex() - pNote2.toIndex();
		}
	};

	private List<Note> notes = new ArrayList<Note>();

	protected NoteBeat() {
	}

	public NoteBeat(Note pNote) {
		notes.add(pNote);
	}

	/**
	 * @param pNotes
	 *            the notes (copied)
	 */
	public NoteBeat(List<Note> pNotes) {
		notes.addAll(pNotes);
		// The sort is what makes index 0 the lowest note and the last index the highest, which
		// Chord.getRoot relies on.
		Collections.sort(notes, LOW_TO_HIGH);
	}

	public int getNoteCount() {
		return notes.size();
	}

	public Note getNote(int pIndex) {
		return notes.get(pIndex);
	}

	public Note getLowestNote() {
		// Throws IndexOutOfBoundsException when the beat has no notes.
		return notes.get(0);
	}

	public Note getHighestNote() {
		return notes.get(notes.size() - 1);
	}

	/**
	 * @return the length of the longest note
	 */
	public int getLength() {
		// Starts at 0, so an empty beat reports length 0.
		int wLength = 0;
		for (Note wNote : notes) {
			wLength = Math.max(wLength, wNote.getLength());
		}
		return wLength;
	}

	@Override
	public int getDurationCount() {
		return notes.size();
	}

	@Override
	public Duration getDuration(int pIndex) {
		// Each Note is a Duration, so Beat.getMinimumLength takes the shortest note.
		return notes.get(pIndex);
	}

	@Override
	public boolean isRest() {
		return false;
	}
}
