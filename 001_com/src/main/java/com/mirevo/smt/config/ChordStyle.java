/*
 * Names a chord by appending, to its root's text, a suffix looked up by chord type in a resource
 * bundle chosen per style.
 */
package com.mirevo.smt.config;

import com.mirevo.smt.core.model.Chord;

import java.util.ResourceBundle;

public enum ChordStyle {
	
	STANDARD;

	private final static String CHORD_NAME_STYLE = ChordStyle.class.getName()
			.replace('.', '/')
			+ "_";

	public String getChordName(final Chord chord) {
		return chord.getRoot().toString(false)
				+ ResourceBundle.getBundle(CHORD_NAME_STYLE + name()).getString(
						chord.getType().name());
	}

}
