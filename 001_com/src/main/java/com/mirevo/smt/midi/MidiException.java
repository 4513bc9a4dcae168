package com.mirevo.smt.midi;

/**
 * Thrown when a MIDI input device cannot be connected; wraps the cause.
 */
public class MidiException extends RuntimeException {

	public MidiException(Throwable pCause) {
		super(pCause);
	}

}
