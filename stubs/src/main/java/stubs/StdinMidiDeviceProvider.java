// Stands in for a MIDI keyboard: registered as a javax.sound.midi MidiDeviceProvider, it offers one input
// device, the StdinMidiKeyboard, that sends the notes typed on the program's standard input.
package stubs;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StdinMidiDeviceProvider extends MidiDeviceProvider {

	private static final StdinMidiKeyboard KEYBOARD = new StdinMidiKeyboard();

	@Override
	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { KEYBOARD.getDeviceInfo() };
	}

	@Override
	public MidiDevice getDevice(MidiDevice.Info pInfo) {
		if (KEYBOARD.getDeviceInfo().equals(pInfo)) {
			return KEYBOARD;
		}
		throw new IllegalArgumentException("Unknown device: " + pInfo);
	}
}
