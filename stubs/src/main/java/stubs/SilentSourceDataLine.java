// Stands in for the SourceDataLine of a sound output: it takes the writes at once and plays nothing; drain
// waits until the written frames would have been played at the format's frame rate.
package stubs;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

public class SilentSourceDataLine implements SourceDataLine {

	private AudioFormat format;
	private int bufferSize;
	private boolean open;
	private boolean running;
	private long frames;
	private long playedUntil;

	public SilentSourceDataLine(AudioFormat pFormat) {
		format = pFormat;
	}

	public synchronized void open(AudioFormat pFormat, int pBufferSize) {
		format = pFormat;
		bufferSize = pBufferSize > 0 ? pBufferSize : (int) pFormat.getFrameRate() * pFormat.getFrameSize();
		frames = 0;
		playedUntil = System.nanoTime();
		open = true;
	}

	public void open(AudioFormat pFormat) {
		open(pFormat, AudioSystem.NOT_SPECIFIED);
	}

	public void open() {
		open(format);
	}

	/**
	 * Never blocks and ignores whether the line is started, unlike a real line, which blocks until
	 * the data is queued. A length that is not a whole number of frames is also accepted here
	 * rather than rejected.
	 */
	public synchronized int write(byte[] pData, int pOffset, int pLength) {
		if (!open) {
			return 0;
		}
		long wFrames = pLength / format.getFrameSize();
		frames += wFrames;
		playedUntil = Math.max(playedUntil, System.nanoTime()) + (long) (wFrames * 1e9 / format.getFrameRate());
		return pLength;
	}

	public synchronized void drain() {
		long wLeft;
		while (open && (wLeft = playedUntil - System.nanoTime()) > 0) {
			try {
				wait(wLeft / 1000000 + 1);
			} catch (InterruptedException pEx) {
				return;
			}
		}
	}

	public synchronized void flush() {
		playedUntil = System.nanoTime();
		notifyAll();
	}

	public synchronized void start() {
		running = true;
	}

	public synchronized void stop() {
		running = false;
	}

	public synchronized void close() {
		open = false;
		running = false;
		notifyAll();
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isActive() {
		return running && playedUntil > System.nanoTime();
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Always the full buffer size here, whereas a real line reports the free space.
	 */
	public int available() {
		return bufferSize;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public synchronized long getLongFramePosition() {
		return frames - Math.max(0, (long) ((playedUntil - System.nanoTime()) * format.getFrameRate() / 1e9));
	}

	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public DataLine.Info getLineInfo() {
		return new DataLine.Info(SourceDataLine.class, format);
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
	 * Listeners are ignored, so no OPEN, START, STOP or CLOSE events are sent.
	 */
	public void addLineListener(LineListener pListener) {
	}

	public void removeLineListener(LineListener pListener) {
	}
}
