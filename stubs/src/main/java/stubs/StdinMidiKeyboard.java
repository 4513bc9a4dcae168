// Stands in for a MIDI keyboard: an input device named "Stdin MIDI Keyboard" whose transmitter sends the
// notes typed on the program's standard input, one a line: "on 60", "off 60", or "on 60 0" (velocity 0;
// the velocity of "on" is 64 otherwise). Standard input (System.in at that time) is read on a daemon thread
// from the moment the device is open and a receiver set, until its end (then the next receiver set reads the
// System.in of that time); notes arrive only while the device is open.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

public class StdinMidiKeyboard implements MidiDevice {

	private final MidiDevice.Info info = new MidiDevice.Info("Stdin MIDI Keyboard", "smt stubs",
			"Notes typed on standard input: on 60, off 60", "1.0") {
	};
	private final List<Transmitter> transmitters = new ArrayList<>();
	private volatile boolean open;
	private Thread reader;

	public MidiDevice.Info getDeviceInfo() {
		return info;
	}

	public void open() {
		open = true;
	}

	/**
	 * Closes every transmitter, as MidiDevice.close requires, but the standard input reader thread
	 * keeps running; lines it reads while the device is closed are dropped.
	 */
	public synchronized void close() {
		open = false;
		for (Transmitter wT : new ArrayList<>(transmitters)) {
			wT.close();
		}
	}

	public boolean isOpen() {
		return open;
	}

	public long getMicrosecondPosition() {
		return -1;
	}

	public int getMaxReceivers() {
		return 0;
	}

	public int getMaxTransmitters() {
		return -1;
	}

	public Receiver getReceiver() throws MidiUnavailableException {
		throw new MidiUnavailableException("Stdin MIDI Keyboard has no receivers");
	}

	public List<Receiver> getReceivers() {
		return new ArrayList<>();
	}

	public synchronized Transmitter getTransmitter() {
		Transmitter wT = new StdinTransmitter();
		transmitters.add(wT);
		return wT;
	}

	public synchronized List<Transmitter> getTransmitters() {
		return new ArrayList<>(transmitters);
	}

	private synchronized void startReading() {
		if (reader == null && open) {
			reader = new Thread(() -> read(new BufferedReader(new InputStreamReader(System.in))), "Stdin MIDI Keyboard");
			reader.setDaemon(true);
			reader.start();
		}
	}

	private void read(BufferedReader pIn) {
		try {
			String wLine;
			while ((wLine = pIn.readLine()) != null) {
				String[] wWords = wLine.trim().split("\\s+");
				try {
					int wCommand = wWords[0].equals("on") ? ShortMessage.NOTE_ON
							: wWords[0].equals("off") ? ShortMessage.NOTE_OFF : -1;
					int wVelocity = wWords.length > 2 ? Integer.parseInt(wWords[2]) : wCommand == ShortMessage.NOTE_ON ? 64 : 0;
					if (wCommand == -1 || wWords.length < 2) {
						System.err.println("Stdin MIDI Keyboard: expected 'on NOTE' or 'off NOTE', got: " + wLine);
					} else if (open) {
						send(new ShortMessage(wCommand, 0, Integer.parseInt(wWords[1]), wVelocity));
					}
				} catch (NumberFormatException | InvalidMidiDataException pEx) {
					System.err.println("Stdin MIDI Keyboard: " + pEx.getMessage());
				}
			}
		} catch (IOException pEx) {
			pEx.printStackTrace();
		}
		synchronized (this) {
			reader = null;
		}
	}

	private synchronized void send(ShortMessage pMessage) {
		for (Transmitter wT : transmitters) {
			if (wT.getReceiver() != null) {
				wT.getReceiver().send(pMessage, -1);
			}
		}
	}

	private class StdinTransmitter implements Transmitter {

		private Receiver receiver;

		public void setReceiver(Receiver pReceiver) {
			receiver = pReceiver;
			startReading();
		}

		public Receiver getReceiver() {
			return receiver;
		}

		public void close() {
			synchronized (StdinMidiKeyboard.this) {
				transmitters.remove(this);
			}
		}
	}
}
