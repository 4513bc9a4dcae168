package com.mirevo.smt.midi;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

/**
 * Connects one MIDI input device at a time to a {@link MidiListener}.
 * <p>
 * The input devices are the {@link #PC_KEYBOARD} and every javax.sound.midi device with a transmitter
 * (sequencers and synthesizers aside). Only NOTE_ON (velocity above 0) and NOTE_OFF (or NOTE_ON with
 * velocity 0) messages are passed on.
 * </p>
 * <p>
 * The {@link #PC_KEYBOARD} plays on the computer keyboard while a window of the program has the focus,
 * with the key map of a tracker:
 * </p>
 * <pre>
 *  2 3   5 6 7   9 0         C#4 D#4   F#4 G#4 A#4   C#5 D#5
 * Q W E R T Y U I O P       C4  D4  E4  F4  G4  A4  B4  C5  D5  E5
 *  S D   G H J             C#3 D#3   F#3 G#3 A#3
 * Z X C V B N M            C3  D3  E3  F3  G3  A3  B3
 * </pre>
 * <p>
 * (C4 = 60 = middle C.) Keys held with Ctrl, Alt or Meta do not play; the auto-repeat of a held key is
 * not a new note; every other key, Space and Escape among them, is left alone.
 * </p>
 */
public class MidiManager {

	/**
	 * The name of the computer keyboard as an input device.
	 */
	public static final String PC_KEYBOARD = "PC Keyboard";

	/**
	 * The keys of C3 (48) upwards, chromatically, by key code (the key code of a letter or digit is its character).
	 */
	private static final String KEYS = "ZSXDCVGBHNJMQ2W3ER5T6Y7UI9O0P";

	private static MidiListener listener;
	private static MidiDevice device;
	private static PcKeyboard keyboard;

	private MidiManager() {
	}

	/**
	 * @return The names of the input devices, {@link #PC_KEYBOARD} first.
	 */
	public static String[] getInputDevices() {
		List<String> wNames = new ArrayList<>();
		wNames.add(PC_KEYBOARD);
		for (MidiDevice.Info wInfo : MidiSystem.getMidiDeviceInfo()) {
			if (getInputDevice(wInfo) != null) {
				wNames.add(wInfo.getName());
			}
		}
		return wNames.toArray(new String[wNames.size()]);
	}

	/**
	 * Connects an input device to a listener, after disconnecting the previous one.
	 * 
	 * @param pDeviceName The name of the device, one of {@link #getInputDevices()}.
	 * @param pListener The listener to pass the notes to.
	 * @throws MidiException If the device is unknown or cannot be opened.
	 */
	public static void connect(String pDeviceName, MidiListener pListener) {
		disconnect();
		synchronized (MidiManager.class) {
			if (PC_KEYBOARD.equals(pDeviceName)) {
				keyboard = new PcKeyboard(pListener);
				KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyboard);
			} else {
				MidiDevice wDevice = null;
				for (MidiDevice.Info wInfo : MidiSystem.getMidiDeviceInfo()) {
					if (wDevice == null && wInfo.getName().equals(pDeviceName)) {
						wDevice = getInputDevice(wInfo);
					}
				}
				if (wDevice == null) {
					throw new MidiException(new MidiUnavailableException("Unknown MIDI input device: " + pDeviceName));
				}
				try {
					wDevice.open();
					wDevice.getTransmitter().setReceiver(new NoteReceiver(pListener));
				} catch (MidiUnavailableException pEx) {
					wDevice.close();
					throw new MidiException(pEx);
				}
				device = wDevice;
			}
			listener = pListener;
		}
	}

	/**
	 * Closes the connection, if any, and tells its listener.
	 */
	public static void disconnect() {
		MidiListener wListener;
		synchronized (MidiManager.class) {
			if (keyboard != null) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyboard);
				keyboard = null;
			}
			if (device != null) {
				device.close();
				device = null;
			}
			wListener = listener;
			listener = null;
		}
		if (wListener != null) {
			wListener.close();
		}
	}

	/**
	 * @return The device if it is an input device, or null.
	 */
	private static MidiDevice getInputDevice(MidiDevice.Info pInfo) {
		try {
			MidiDevice wDevice = MidiSystem.getMidiDevice(pInfo);
			if (wDevice.getMaxTransmitters() != 0 && !(wDevice instanceof Sequencer) && !(wDevice instanceof Synthesizer)) {
				return wDevice;
			}
		} catch (MidiUnavailableException pEx) {
		}
		return null;
	}

	/**
	 * Passes the notes of a MIDI device on.
	 */
	private static class NoteReceiver implements Receiver {

		private MidiListener listener;

		public NoteReceiver(MidiListener pListener) {
			listener = pListener;
		}

		public void send(MidiMessage pMessage, long pTimestamp) {
			if (pMessage instanceof ShortMessage) {
				ShortMessage wSm = (ShortMessage) pMessage;
				if (wSm.getCommand() == ShortMessage.NOTE_ON && wSm.getData2() > 0) {
					listener.noteOn(wSm.getData1(), pTimestamp);
				} else if (wSm.getCommand() == ShortMessage.NOTE_ON || wSm.getCommand() == ShortMessage.NOTE_OFF) {
					listener.noteOff(wSm.getData1(), pTimestamp);
				}
			}
		}

		public void close() {
		}

	}

	/**
	 * Turns the key presses and releases of the program's windows into notes.
	 */
	private static class PcKeyboard implements KeyEventDispatcher {

		private MidiListener listener;
		private Set<Integer> heldKeys = new HashSet<>();

		public PcKeyboard(MidiListener pListener) {
			listener = pListener;
		}

		public boolean dispatchKeyEvent(KeyEvent pEvent) {
			int wKey = pEvent.getKeyCode();
			int wNote = 48 + KEYS.indexOf(wKey);
			if (wNote >= 48) {
				if (pEvent.getID() == KeyEvent.KEY_PRESSED && !pEvent.isControlDown() && !pEvent.isAltDown()
						&& !pEvent.isMetaDown() && heldKeys.add(wKey)) {
					listener.noteOn(wNote, pEvent.getWhen() * 1000);
				} else if (pEvent.getID() == KeyEvent.KEY_RELEASED && heldKeys.remove(wKey)) {
					listener.noteOff(wNote, pEvent.getWhen() * 1000);
				}
			}
			return false;
		}

	}

}
