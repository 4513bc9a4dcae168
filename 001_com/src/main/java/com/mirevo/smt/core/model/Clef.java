package com.mirevo.smt.core.model;

/**
 * Clefs; the order matches the clef symbols (BASS, TREBLE).
 */
public enum Clef implements State {

	BASS(2, 10),

	TREBLE(4, -2);

	private final int keySignatureOctave;

	private final int middleCeeOffset;

	private Clef(int pKeySignatureOctave, int pMiddleCeeOffset) {
		keySignatureOctave = pKeySignatureOctave;
		middleCeeOffset = pMiddleCeeOffset;
	}

	/**
	 * @return the octave the accidentals of a key signature start from
	 */
	public int getKeySignatureOctave() {
		return keySignatureOctave;
	}

	/**
	 * @return the steps that bring middle C to the pitch of the bottom staff line (E4 in treble, G2 in bass)
	 */
	public int getMiddleCeeOffset() {
		return middleCeeOffset;
	}
}
