// Stands in for the mixer of a sound output: it gives SourceDataLines of any format (SilentSourceDataLine)
// that take the written sound and play nothing.
package stubs;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class SilentMixer implements Mixer {

	private static final Line.Info SOURCE_LINE = new Line.Info(SourceDataLine.class);

	private final Mixer.Info info = new Mixer.Info("Silent Mixer", "smt stubs", "A sound output that plays nothing", "1.0") {
	};

	public Mixer.Info getMixerInfo() {
		return info;
	}

	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { SOURCE_LINE };
	}

	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[0];
	}

	public Line.Info[] getSourceLineInfo(Line.Info pInfo) {
		return isLineSupported(pInfo) ? getSourceLineInfo() : new Line.Info[0];
	}

	public Line.Info[] getTargetLineInfo(Line.Info pInfo) {
		return new Line.Info[0];
	}

	public boolean isLineSupported(Line.Info pInfo) {
		return SOURCE_LINE.matches(pInfo);
	}

	public Line getLine(Line.Info pInfo) throws LineUnavailableException {
		if (!isLineSupported(pInfo)) {
			throw new IllegalArgumentException("Not supported: " + pInfo);
		}
		AudioFormat[] wFormats = pInfo instanceof DataLine.Info ? ((DataLine.Info) pInfo).getFormats() : new AudioFormat[0];
		return new SilentSourceDataLine(wFormats.length > 0 ? wFormats[0] : null);
	}

	public int getMaxLines(Line.Info pInfo) {
		return isLineSupported(pInfo) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	/**
	 * Always empty in this stub, even after lines are handed out, whereas a real Mixer lists its
	 * open lines.
	 */
	public Line[] getSourceLines() {
		return new Line[0];
	}

	public Line[] getTargetLines() {
		return new Line[0];
	}

	public void synchronize(Line[] pLines, boolean pMaintainSync) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public void unsynchronize(Line[] pLines) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public boolean isSynchronizationSupported(Line[] pLines, boolean pMaintainSync) {
		return false;
	}

	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	public void open() {
	}

	public void close() {
	}

	/**
	 * Always true in this stub, before open and after close alike, unlike a real Mixer.
	 */
	public boolean isOpen() {
		return true;
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type pControl) {
		return false;
	}

	public Control getControl(Control.Type pControl) {
		throw new IllegalArgumentException("No controls");
	}

	/**
	 * Listeners are dropped, so no line events are ever sent.
	 */
	public void addLineListener(LineListener pListener) {
	}

	public void removeLineListener(LineListener pListener) {
	}
}
