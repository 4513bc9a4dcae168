package com.mirevo.smt.core.model;

/**
 * A note: a pitch in diatonic steps (one staff line or space each, middle C = 0), an optional accidental and a
 * length.
 */
public class Note extends Duration {

	/**
	 * The order matters, because the index of a name is its step with C at 0.
	 */
	private static final String NOTES = "CDEFGAB";

	/**
	 * Semitones of the steps C to B above C.
	 */
	private static final int[] STEP_SEMITONES = {0, 2, 4, 5, 7, 9, 11};

	/**
	 * MIDI note number of middle C.
	 */
	private static final int MIDDLE_C_INDEX = 60;

	public static final Note MIDDLE_C = new Note('C', 4);

	/**
	 * The pitch in diatonic steps, middle C = 0.
	 */
	private int pitch;

	/**
	 * The accidental, or null.
	 */
	private Accidental accidental;

	private Note() {
	}

	/**
	 * Creates a note from a MIDI note number (black keys as sharps).
	 * 
	 * @param pIndex
	 *            the MIDI note number (middle C = 60)
	 */
	public Note(int pIndex) {
		this(pIndex, 0);
	}

	/**
	 * Creates a note from a MIDI note number (black keys as sharps).
	 * 
	 * @param pIndex
	 *            the MIDI note number (middle C = 60)
	 * @param pLength
	 *            the length
	 */
	public Note(int pIndex, int pLength) {
		super(pLength);
		// floorMod keeps the semitone in 0..11 for negative numbers too; floorDiv gives the
		// matching octave.
		int wSemitone = Math.floorMod(pIndex, 12);
		int wStep = 0;
		// Finds the highest step whose semitone is not above wSemitone, so a black key lands on
		// the step below it. The bound stops wStep at 6, so wStep + 1 stays inside the array.
		while (wStep < 6 && STEP_SEMITONES[wStep + 1] <= wSemitone) {
			wStep++;
		}
		// floorDiv(60, 12) is 5, hence the offset. For example, 59 gives semitone 11 and step 6
		// (B), so (4 - 5) * 7 + 6 = -1, which is B3. For 43 it is (3 - 5) * 7 + 4 = -10.
		pitch = (Math.floorDiv(pIndex, 12) - 5) * 7 + wStep;
		// A semitone with no step of its own is a black key, and it is always written as a sharp.
		if (STEP_SEMITONES[wStep] != wSemitone) {
			accidental = Accidental.SHARP;
		}
	}

	public Note(char pNote, int pOctave) {
		this(pNote, null, pOctave, 0);
	}

	public Note(char pNote, int pOctave, int pLength) {
		this(pNote, null, pOctave, pLength);
	}

	public Note(char pNote, Accidental pAccidental, int pOctave) {
		this(pNote, pAccidental, pOctave, 0);
	}

	public Note(char pNote, Accidental pAccidental, int pOctave, int pLength) {
		this(noteToPitch(pNote, pOctave), pAccidental, pLength);
	}

	public Note(int pPitch, Accidental pAccidental) {
		this(pPitch, pAccidental, 0);
	}

	/**
	 * @param pPitch
	 *            the pitch in diatonic steps (middle C = 0)
	 * @param pAccidental
	 *            the accidental, or null
	 * @param pLength
	 *            the length
	 */
	public Note(int pPitch, Accidental pAccidental, int pLength) {
		super(pLength);
		pitch = pPitch;
		accidental = pAccidental;
	}

	/**
	 * @param pNote
	 *            a note name, 'C' to 'B'
	 * @return its step in the octave, 0 (C) to 6 (B)
	 */
	public static int noteToPitch(char pNote) {
		// Gives -1 for any other char, lowercase names included; parse rejects text on that value.
		return NOTES.indexOf(pNote);
	}

	/**
	 * @param pNote
	 *            a note name, 'C' to 'B'
	 * @param pOctave
	 *            the octave (4 = the octave from middle C)
	 * @return the pitch in diatonic steps (middle C = 0)
	 */
	public static int noteToPitch(char pNote, int pOctave) {
		return (pOctave - 4) * 7 + noteToPitch(pNote);
	}

	/**
	 * @param pStep
	 *            a step in the octave, 0 to 6
	 * @return the note name, 'C' to 'B'
	 */
	public static char pitchToNote(int pStep) {
		return NOTES.charAt(pStep);
	}

	/**
	 * Tells whether an accidental can be put on a step: no flat on C and F, no sharp on E and B.
	 * 
	 * @param pPitch
	 *            a step or pitch in diatonic steps
	 * @param pAccidental
	 *            the accidental (may be null)
	 * @return true if the accidental is valid there
	 */
	public static boolean isAccidentalValid(int pPitch, Accidental pAccidental) {
		// floorMod maps negative pitches to 0..6, so -1 is B.
		char wNote = pitchToNote(Math.floorMod(pPitch, 7));
		if (pAccidental == Accidental.FLAT) {
			return wNote != 'C' && wNote != 'F';
		}
		if (pAccidental == Accidental.SHARP) {
			return wNote != 'E' && wNote != 'B';
		}
		return true;
	}

	/**
	 * Reads a note written by {@link #toString(boolean)} with the octave, such as "C#4" or "Bb3".
	 * 
	 * @param pText
	 *            the text
	 * @return the note, or null if the text is no note
	 */
	public static Note parse(String pText) {
		// pText must not be null.
		String wText = pText.trim();
		// Needs at least a name and an octave digit, and the first char must be a note name.
		if (wText.length() < 2 || noteToPitch(wText.charAt(0)) < 0) {
			return null;
		}
		Accidental wAccidental = null;
		int wIndex = 1;
		// Symbols are only matched at index 1. Empty symbols are skipped, because startsWith with
		// "" would always match. If several symbols match, the later one in values() wins.
		for (Accidental wA : Accidental.values()) {
			if (wA.getSymbol().length() > 0 && wText.startsWith(wA.getSymbol(), 1)) {
				wAccidental = wA;
				wIndex += wA.getSymbol().length();
			}
		}
		try {
			// The rest must be a whole int. "C#" leaves "", which throws and so yields null.
			return new Note(wText.charAt(0), wAccidental, Integer.parseInt(wText.substring(wIndex)));
		} catch (NumberFormatException pEx) {
			return null;
		}
	}

	/**
	 * @return the pitch in diatonic steps (middle C = 0)
	 */
	public int getPitch() {
		return pitch;
	}

	/**
	 * @return the note name, 'C' to 'B'
	 */
	public char getNote() {
		// Pitch -12 gives floorMod 5, which is E, and floorDiv -2, which is octave 2.
		return pitchToNote(Math.floorMod(pitch, 7));
	}

	/**
	 * @return the octave (4 = the octave from middle C)
	 */
	public int getOctave() {
		return Math.floorDiv(pitch, 7) + 4;
	}

	/**
	 * @return the accidental, or null
	 */
	public Accidental getAccidental() {
		return accidental;
	}

	/**
	 * @return the MIDI note number (middle C = 60)
	 */
	public int toIndex() {
		return toIndex(pitch, accidental);
	}

	private static int toIndex(int pPitch, Accidental pAccidental) {
		// B flat 3 is pitch -1, so 60 - 12 + 11 = 59, and the flat makes it 58.
		int wIndex = MIDDLE_C_INDEX + Math.floorDiv(pPitch, 7) * 12 + STEP_SEMITONES[Math.floorMod(pPitch, 7)];
		if (pAccidental == Accidental.FLAT) {
			return wIndex - 1;
		}
		// Only FLAT and SHARP shift the number; null and any other accidental leave it.
		if (pAccidental == Accidental.SHARP) {
			return wIndex + 1;
		}
		return wIndex;
	}

	/**
	 * @param pNote
	 *            another note
	 * @return true if the notes are one step apart
	 */
	public boolean isNextTo(Note pNote) {
		return Math.abs(pitch - pNote.pitch) == 1;
	}

	/**
	 * Compares a played note with this note.
	 * 
	 * @param pPlayed
	 *            the played note
	 * @param pKeySignature
	 *            the key signature in force, or null
	 * @return 3 if pitch and length are equal, 2 if only the pitch is equal, 0 otherwise
	 */
	public int compare(Note pPlayed, KeySignature pKeySignature) {
		// The note's own accidental wins over the key signature, so a natural on F in G major
		// still means 65.
		Accidental wAccidental = accidental;
		if (wAccidental == null && pKeySignature != null) {
			wAccidental = pKeySignature.getAccidental(Math.floorMod(pitch, 7));
		}
		// MIDI numbers are compared, so G flat 4 matches a played F sharp 4 (66). The played
		// note's own accidental alone decides its number.
		if (toIndex(pitch, wAccidental) != pPlayed.toIndex()) {
			return 0;
		}
		return getLength() == pPlayed.getLength() ? 3 : 2;
	}

	/**
	 * @param pWithOctave
	 *            whether to add the octave
	 * @return the note as text, such as "C#4" (with octave) or "C#"
	 */
	public String toString(boolean pWithOctave) {
		return getNote() + (accidental != null ? accidental.getSymbol() : "") + (pWithOctave ? getOctave() : "");
	}

	@Override
	public String toString() {
		return toString(true);
	}

	@Override
	public boolean equals(Object pObject) {
		// The casts rely on super.equals being false for an object that is no Note.
		return super.equals(pObject) && ((Note) pObject).pitch == pitch && ((Note) pObject).accidental == accidental;
	}

	@Override
	public int hashCode() {
		// The accidental is left out, which still keeps equal notes at equal hashes.
		return super.hashCode() * 31 + pitch;
	}
}
