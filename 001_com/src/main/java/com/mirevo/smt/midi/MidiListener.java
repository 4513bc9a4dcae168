package com.mirevo.smt.midi;

/**
 * Receives the notes of the MIDI input device that {@link MidiManager} is connected to.
 * <p>
 * Note ids are MIDI note numbers (60 = middle C). Timestamps are in microseconds, as in
 * javax.sound.midi; -1 when the device gives none.
 * </p>
 */
public interface MidiListener {

	/**
	 * A key was pressed.
	 * 
	 * @param pNoteId The MIDI note number.
	 * @param pTimestamp The time in microseconds, or -1.
	 */
	public void noteOn(int pNoteId, long pTimestamp);

	/**
	 * A key was released.
	 * 
	 * @param pNoteId The MIDI note number.
	 * @param pTimestamp The time in microseconds, or -1.
	 */
	public void noteOff(int pNoteId, long pTimestamp);

	/**
	 * The connection to the device was closed.
	 */
	public void close();

}
