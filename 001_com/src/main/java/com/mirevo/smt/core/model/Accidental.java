package com.mirevo.smt.core.model;

/**
 * Accidentals; the order matches the accidental symbols (FLAT, SHARP, NATURAL).
 */
public enum Accidental {

	FLAT("b"),

	SHARP("#"),

	NATURAL("");

	private final String symbol;

	private Accidental(String pSymbol) {
		symbol = pSymbol;
	}

	/**
	 * @return the text of this accidental ("b", "#" or "" for natural)
	 */
	public String getSymbol() {
		return symbol;
	}

	/**
	 * Returns the next accidental, cycling through all of them.
	 * 
	 * @param pAccidental
	 *            the current accidental (may be null)
	 * @return the next accidental
	 */
	public static Accidental nextValue(Accidental pAccidental) {
		return values()[pAccidental == null ? 0 : (pAccidental.ordinal() + 1) % values().length];
	}
}
