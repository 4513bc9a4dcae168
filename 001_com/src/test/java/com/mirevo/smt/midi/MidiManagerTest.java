/*
 * Drives MidiManager through two input devices and records the calls each connection delivers: a
 * key map played from a focused Swing window, and a device that reads note lines from standard
 * input. It also checks that an unknown device name fails with a MidiException.
 */
package com.mirevo.smt.midi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MidiManagerTest {

	/** Records "on N" / "off N" / "close"; counts down at each. */
	static class Recorder implements MidiListener {
		final List<String> notes = new ArrayList<>();
		/**
		 * Counts down on each note call but not on close, so a test can wait for an exact number
		 * of notes; a count of 0 means nothing waits.
		 */
		final CountDownLatch latch;

		Recorder(int pCount) {
			latch = new CountDownLatch(pCount);
		}

		public synchronized void noteOn(int pNoteId, long pTimestamp) {
			notes.add("on " + pNoteId);
			latch.countDown();
		}

		public synchronized void noteOff(int pNoteId, long pTimestamp) {
			notes.add("off " + pNoteId);
			latch.countDown();
		}

		public synchronized void close() {
			notes.add("close");
		}
	}

	/**
	 * Disconnects after every test so that a failed test leaves no device connected for the next
	 * one.
	 */
	@AfterEach
	void disconnect() {
		MidiManager.disconnect();
	}

	@Test
	void pcKeyboardPlaysItsKeyMapInTheProgramsWindows() throws Exception {
		JFrame wFrame = new JFrame();
		JButton wKeys = new JButton("keys");
		EventQueue.invokeAndWait(() -> {
			wFrame.add(wKeys);
			wFrame.pack();
			wFrame.setVisible(true);
			wKeys.requestFocus();
		});
		// Polls up to 100 times at 50 ms, five seconds in all, for the button to take the focus
		// the key events need.
		for (int a = 0; a < 100 && !wKeys.isFocusOwner(); a++) {
			Thread.sleep(50);
		}
		assertTrue(wKeys.isFocusOwner());
		Recorder wRecorder = new Recorder(0);
		MidiManager.connect(MidiManager.getInputDevices()[0], wRecorder);
		int[][] wKeyEvents = { { KeyEvent.KEY_PRESSED, KeyEvent.VK_Q }, { KeyEvent.KEY_PRESSED, KeyEvent.VK_Q },
				{ KeyEvent.KEY_PRESSED, KeyEvent.VK_Z }, { KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE },
				{ KeyEvent.KEY_RELEASED, KeyEvent.VK_SPACE }, { KeyEvent.KEY_RELEASED, KeyEvent.VK_Q },
				{ KeyEvent.KEY_PRESSED, KeyEvent.VK_2 }, { KeyEvent.KEY_PRESSED, KeyEvent.VK_P },
				{ KeyEvent.KEY_RELEASED, KeyEvent.VK_Z } };
		EventQueue.invokeAndWait(() -> {
			for (int[] wKe : wKeyEvents) {
				wKeys.dispatchEvent(new KeyEvent(wKeys, wKe[0], System.currentTimeMillis(), 0, wKe[1], KeyEvent.CHAR_UNDEFINED));
			}
		});
		MidiManager.disconnect();
		EventQueue.invokeAndWait(() -> wKeys.dispatchEvent(
				new KeyEvent(wKeys, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_Q, KeyEvent.CHAR_UNDEFINED)));
		EventQueue.invokeAndWait(wFrame::dispose);
		// Q plays 60 and its repeated press sends nothing, Z plays 48, space is unmapped, 2 plays
		// 61 and P plays 76. Releases send note-offs, close follows the disconnect, and the Q
		// pressed after it is not heard.
		assertEquals(List.of("on 60", "on 48", "off 60", "on 61", "on 76", "off 48", "close"), wRecorder.notes);
	}

	@Test
	void unknownDeviceThrows() {
		MidiException wEx = assertThrows(MidiException.class, () -> MidiManager.connect("No Such Device", new Recorder(0)));
		assertTrue(wEx.getCause().getMessage().contains("No Such Device"));
	}

	@Test
	void midiDevicePassesNoteOnAndOff() throws Exception {
		assertTrue(List.of(MidiManager.getInputDevices()).contains("Stdin MIDI Keyboard"));
		InputStream wIn = System.in;
		Recorder wRecorder = new Recorder(4);
		try {
			// A note-on with a trailing 0 arrives as a note-off of 60, so the four lines give four
			// countdowns.
			System.setIn(new ByteArrayInputStream("on 60\non 62\non 60 0\noff 62\n".getBytes()));
			MidiManager.connect("Stdin MIDI Keyboard", wRecorder);
			assertTrue(wRecorder.latch.await(5, TimeUnit.SECONDS));
		} finally {
			System.setIn(wIn);
		}
		MidiManager.disconnect();
		assertArrayEquals(new String[] { "on 60", "on 62", "off 60", "off 62", "close" }, wRecorder.notes.toArray());
	}
}
