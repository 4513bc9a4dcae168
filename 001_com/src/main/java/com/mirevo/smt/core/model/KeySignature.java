package com.mirevo.smt.core.model;

import java.util.Arrays;

/**
 * A key signature: one accidental for each step of the octave (C to B), NATURAL when the step is not in it.
 */
public class KeySignature implements State {

	/**
	 * C major.
	 */
	public static final KeySignature DEFAULT = new KeySignature();

	private Accidental[] accidentals = new Accidental[7];

	public KeySignature() {
		Arrays.fill(accidentals, Accidental.NATURAL);
	}

	/**
	 * @param pStep
	 *            the step in the octave, 0 (C) to 6 (B)
	 * @return the accidental of that step (never null)
	 */
	public Accidental getAccidental(int pStep) {
		return accidentals[pStep];
	}

	/**
	 * @return the accidentals of the steps C to B (the live array)
	 */
	public Accidental[] getAccidentals() {
		return accidentals;
	}
}
