package com.mirevo.smt.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet: a title, an author and staffs played together.
 */
public class Sheet {

	/**
	 * The notes of a sheet and how many of them were played correctly.
	 */
	public static class ComparisonResult {

		private int noteCount;

		private int notesPlayedCorrectly;

		public ComparisonResult(int pNoteCount, int pNotesPlayedCorrectly) {
			noteCount = pNoteCount;
			notesPlayedCorrectly = pNotesPlayedCorrectly;
		}

		public int getNoteCount() {
			return noteCount;
		}

		public int getNotesPlayedCorrectly() {
			return notesPlayedCorrectly;
		}
	}

	private String title;

	private String author;

	private List<Staff> staffs = new ArrayList<Staff>();

	public Sheet() {
	}

	public Sheet(String pTitle, String pAuthor) {
		title = pTitle;
		author = pAuthor;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * @return the staffs (the live list)
	 */
	public List<Staff> getStaffs() {
		return staffs;
	}

	public Staff getStaff(int pIndex) {
		return staffs.get(pIndex);
	}

	/**
	 * Counts the notes of this sheet and those whose comparison is equal (3).
	 * 
	 * @return the comparison result
	 */
	public ComparisonResult getComparisonResult() {
		int wNoteCount = 0;
		int wCorrect = 0;
		for (Staff wStaff : staffs) {
			for (Object wElement : wStaff.getElements()) {
				if (wElement instanceof NoteBeat) {
					NoteBeat wBeat = (NoteBeat) wElement;
					for (int i = 0; i < wBeat.getNoteCount(); i++) {
						wNoteCount++;
						if (wBeat.getNote(i).getComparison() == 3) {
							wCorrect++;
						}
					}
				}
			}
		}
		return new ComparisonResult(wNoteCount, wCorrect);
	}
}
