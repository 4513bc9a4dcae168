package com.mirevo.smt.core.tracker;

import com.mirevo.smt.SheetMusicTeacher;
import com.mirevo.smt.core.model.Beat;
import com.mirevo.smt.core.model.Clef;
import com.mirevo.smt.core.model.Duration;
import com.mirevo.smt.core.model.KeySignature;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.model.NoteBeat;
import com.mirevo.smt.core.model.Rest;
import com.mirevo.smt.core.model.RestBeat;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.model.Tempo;
import com.mirevo.smt.core.model.TimeSignature;
import com.mirevo.smt.core.reader.SheetReader;
import com.mirevo.smt.core.reader.StaffReader;
import com.mirevo.smt.midi.MidiListener;
import com.mirevo.smt.midi.MidiManager;
import com.mirevo.smt.util.Metronome;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

public class SheetTracker {
	
	/**
	 * If this property is true debug events are collected by the engine. This has a negative 
	 * impact on performance because debug events are stored in memory. 
	 */
	private static final boolean DEBUG_EVENTS_ENABLED = false;
	/**
	 * A Map to look up the time of any Length value.
	 */
	private static final Map<Integer, Double> LENGTH_TO_TIME_MAP = new HashMap<>();
	/**
	 * Seconds per minute. 
	 */
	private static final long SECONDS_PER_MINUTE = 60L;
	/**
	 * Nanoseconds per second.
	 */
	private static final long NANOSECONDS_PER_SECOND = 1000000000L;
	/**
	 * The URL to the default metronome sound effect.
	 */
	private static final URL DEFAULT_METRONOME_SOUND_EFFECT = SheetTracker.class.getClassLoader()
			.getResource("sounds/metronome_default.wav");
	/**
	 * The default count-in.
	 */
	public static final int DEFAULT_COUNT_IN = 4;
	/**
	 * Event constant for the SheetTrackerEvent.
	 */
	public static final int EVENT_INIT = 0;
	/**
	 * Event constant for the SheetTrackerEvent.
	 */
	public static final int EVENT_COUNT_IN = 1;
	/**
	 * Event constant for the SheetTrackerEvent.
	 */
	public static final int EVENT_STARTED = 2;
	/**
	 * Event constant for the SheetTrackerEvent.
	 */
	public static final int EVENT_PAUSED = 3;
	/**
	 * Event constant for the SheetTrackerEvent.
	 */
	public static final int EVENT_STOPPED = 4;
	/**
	 * Event constant for the SheetTrackerEvent.
	 */
	public static final int EVENT_COMPLETED = 5;

	/**
	 * The numeric order matters: the engine tests countInState < COUNT_IN_ACTIVE to mean off or
	 * complete.
	 */
	protected static final int COUNT_IN_OFF = 0;
	protected static final int COUNT_IN_COMPLETE = 1;
	protected static final int COUNT_IN_ACTIVE = 2;

	private SheetMusicTeacher application;
	private Engine engine;
	private int countIn;
	private List<EventListener> eventListeners = new ArrayList<>();
	private List<ModelChangeListener> modelChangeListeners = new ArrayList<>();
	private List<TrackingListener> trackingListeners = new ArrayList<>();
	private MetronomeAdapter metronomeAdapter;
	private boolean highResolutionTimer = true;
	
	// initialize the map with the corresponding lengths and time values
	static {
		// Each value is the length divided by 32: a length of 32 maps to 1.0 (one beat), 128 to
		// 4.0, and 1 to 0.03125.
		LENGTH_TO_TIME_MAP.put(128, 4.0);
		LENGTH_TO_TIME_MAP.put(64, 2.0);
		LENGTH_TO_TIME_MAP.put(32, 1.0);
		LENGTH_TO_TIME_MAP.put(16, 0.5);
		LENGTH_TO_TIME_MAP.put(8, 0.25);
		LENGTH_TO_TIME_MAP.put(4, 0.125);
		LENGTH_TO_TIME_MAP.put(2, 0.0625);
		LENGTH_TO_TIME_MAP.put(1, 0.03125);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param application Reference to Sheet Music Teacher.
	 */
	public SheetTracker(SheetMusicTeacher application) {
		this(application, DEFAULT_COUNT_IN, DEFAULT_METRONOME_SOUND_EFFECT);
	}
	
	/**
	 * Constructor. 
	 * 
	 * @param application Reference to Sheet Music Teacher.
	 * @param pCountIn The count-in.
	 * @param pMetronomeSoundEffect The sound effect for the metronome.
	 */
	public SheetTracker(SheetMusicTeacher application, int pCountIn, URL pMetronomeSoundEffect) {
		this.application = application;
		countIn = pCountIn;
		initializeMetronome(pMetronomeSoundEffect);
	}
	
	/**
	 * Adds a listener to the list.
	 * 
	 * @param pListener The event listener instance.
	 */
	public void addEventListener(EventListener pListener) {
		eventListeners.add(pListener);
	}
	
	/**
	 * Adds a listener to the list.
	 * 
	 * @param pListener The event listener instance.
	 */
	public void addModelChangeListener(ModelChangeListener pListener) {
		modelChangeListeners.add(pListener);
	}
	
	public void addTrackingListener(TrackingListener pListener) {
		trackingListeners.add(pListener);
	}
	
	protected void completed() {
		fireEvent(EVENT_COMPLETED);
	}
	
	protected void countIn() {
		fireEvent(EVENT_COUNT_IN);
	}

	public synchronized void dumpDebugEvents() {
		if (engine != null) {
			engine.dumpDebugEvents();
		}
	}
	
	/**
	 * Fires an event to listeners.
	 * 
	 * @param pEvent The event to fire.
	 */
	protected void fireEvent(int pEvent) {
		// Iterating from the end lets a listener remove itself during its callback without another
		// listener being skipped.
		for (int a = eventListeners.size() - 1; a >= 0; a--) {
			eventListeners.get(a).event(this, pEvent);
		}
	}
	
	/**
	 * @return the count-in
	 */
	public int getCountIn() {
		return countIn;
	}

	public Metronome getMetronome() {
		return metronomeAdapter.getMetronome();
	}
	
	public synchronized Sheet getOriginalSheet() {
		return engine != null ? engine.original : null;
	}
	
	public synchronized Sheet getPlayedSheet() {
		return engine != null ? engine.played : null;
	}
	
	/**
	 * Retrieves the time of the given length from the map.
	 * 
	 * @param pLength The length.
	 * @return The corresponding time.
	 */
	private static double getTimeForLength(int pLength) {
		// Only the eight lengths in the map are accepted. Any other key returns null, and the
		// unboxing throws NullPointerException.
		return LENGTH_TO_TIME_MAP.get(pLength);
	}

	protected void init() {
		fireEvent(EVENT_INIT);
	}

	protected void initializeMetronome(URL pSoundEffect) {
		metronomeAdapter = new MetronomeAdapter(new Metronome(pSoundEffect));
		// Added first, and since listeners are called from the end of the list, the metronome is
		// notified after any listener added later.
		addEventListener(metronomeAdapter);
		addTrackingListener(metronomeAdapter);
	}

	/**
	 * @return the highResolution
	 */
	public boolean isHighResolutionTimerEnabled() {
		return highResolutionTimer;
	}
	
	/**
	 * @return whether or not to play the metronome.
	 */
	public boolean isMetronomeEnabled() {
		return metronomeAdapter.getMetronome().isEnabled();
	}
	
	/**
	 * @return If the tracking is paused.
	 */
	public synchronized boolean isPaused() {
		if (engine != null) {
			return engine.isPaused();
		}
		return false;
	}
	
	/**
	 * @return If this tracker is in monitoring state.
	 */
	public boolean isTracking() {
		return engine != null && engine.active;
	}

	protected void modelChanged(Beat[] pBeat, long pPosition) {
		for (int a = modelChangeListeners.size() - 1; a >= 0; a--) {
			modelChangeListeners.get(a).modelChange(this, pBeat, pPosition);
		}
	}

	/**
	 * @param pBeats the countIn to set
	 */
	public void setCountIn(int pBeats) {
		countIn = pBeats;
	}

	/**
	 * @param pState the highResolution to set
	 */
	public void setHighResolutionTimerEnabled(boolean pState) {
		highResolutionTimer = pState;
	}
	
	/**
	 * @param pState Whether or not to play the metronome.
	 */
	public void setMetronomeEnabled(boolean pState) {
		metronomeAdapter.getMetronome().setEnabled(pState);
	}

	/**
	 * Starts the tracker and the TE.
	 * 
	 * @param pMidiInputDeviceName The name of the MIDI input device to listen to.
	 */
	public synchronized void start(String pMidiInputDeviceName, Sheet pOriginal, Sheet pPlayed) {
		if (engine != null) {
			// Tracker and TE are already running, stop it
			stop();
		}

		Engine wEngine = new Engine(this, pOriginal, pPlayed, application.getSettings().getPrecision(), countIn,
				application.getSettings().isLengthCompared(), application.getSettings().isHighResolutionTimer());
		// Connected before the thread runs. Until run() enters the count-in, countInState is 0
		// (off), so notes arriving now are recorded.
		MidiManager.connect(pMidiInputDeviceName, wEngine);
		engine = wEngine;
		Thread wThread = new Thread(engine);
		// The thread is stored before it starts so that stop() can join it even if run() has not
		// begun.
		engine.thread = wThread;
		wThread.start();
	}

	protected void started() {
		fireEvent(EVENT_STARTED);
	}

	/**
	 * Pauses the track engine.
	 */
	public synchronized void pause() {
		if (engine != null) {
			engine.pause();
		}
	}

	protected void paused() {
		fireEvent(EVENT_PAUSED);
	}

	/**
	 * Removes a listener
	 * 
	 * @param pListener The event listener instance.
	 */
	public void removeEventListener(EventListener pListener) {
		eventListeners.remove(pListener);
	}

	/**
	 * Removes a listener
	 * 
	 * @param pListener The event listener instance.
	 */
	public void removeModelChangeListener(ModelChangeListener pListener) {
		modelChangeListeners.remove(pListener);
	}

	public void removeTrackingListener(TrackingListener pListener) {
		trackingListeners.remove(pListener);
	}

	/**
	 * Stops the tracking engine.
	 */
	public synchronized void stop() {
		// Stop the tracker and disconnect the midi device.
		if (engine != null) {
			engine.stop();
		}
		// Disconnects even when no engine exists.
		MidiManager.disconnect();
	}

	protected void stopped() {
		fireEvent(EVENT_STOPPED);
		// Called on the engine thread as run() ends. Clearing engine makes isTracking() report
		// false.
		engine = null;
	}

	protected void track(SheetReader trackedSheet, long pActualPosition, long pSheetPosition) {
		for (int a = trackingListeners.size() - 1; a >= 0; a--) {
			try {
				trackingListeners.get(a).track(this, trackedSheet, pActualPosition, pSheetPosition);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Listener interface.
	 * 
	 */
	public interface EventListener {

		public void event(SheetTracker pSource, int pEvent);

	}
	
	public interface ModelChangeListener {
		
		public void modelChange(SheetTracker pSource, Beat pBeat[], long pPosition);
		
	}
	
	public interface ComparsionListener {
		
		/**
		 * Comparison of two durations.
		 * 
		 * @param pActualDuration The duration that was actually played.
		 * @param pRequridDuration The required duration.
		 */
		public void compare(Duration pActualDuration, Duration pRequridDuration);
		
	}
	
	public interface TrackingListener {
		
		public void track(SheetTracker pSource, SheetReader pTrackedSheet, long pActualPosition,  long pSheetPosition);
		
	}
	
	/**
	 * Counts down the remaining length of an original duration, which stays activated until the
	 * count reaches zero or the run ends.
	 */
	public static class ActiveDuration {

		public Duration duration;
		public int length;

		public ActiveDuration(Duration pDuration) {
			duration = pDuration;
			length = pDuration.getLength();
			duration.activate();
		}

	}

	/**
	 * Listener implementation that runs the metronome.
	 */
	private static class MetronomeAdapter implements SheetTracker.EventListener,
			SheetTracker.TrackingListener {

		private Metronome metronome;

		/**
		 * Constructor.
		 */
		public MetronomeAdapter(Metronome pMetronome) {
			metronome = pMetronome;
		}

		public void event(SheetTracker pSource, int pEvent) {

			// Start/stop the metronome on init/stopped
			if (pEvent == SheetTracker.EVENT_INIT) {
				metronome.start();
			} else if (pEvent == SheetTracker.EVENT_STOPPED) {
				metronome.stop();
			}
		}

		/**
		 * @return The metronome instance.
		 */
		public Metronome getMetronome() {
			return metronome;
		}

		public void track(SheetTracker pSource, SheetReader trackedSheet, long pActualPosition, long pSheetPosition) {

			// Tick the metronome at the right position
			if ((pActualPosition % 32L) == 0) {
				metronome.trigger();
			}
		}
	}

	/**
	 * The TE listens to MIDI events and calculates the duration of each note.
	 */
	private static class Engine implements MidiListener, Runnable {

		private SheetTracker tracker;
		private volatile boolean active = true;
		private volatile boolean paused = false;
		private Sheet original;
		private Sheet played;
		private List<ActiveDuration> activeDurations = new ArrayList<>();
		private SheetReader sheetReader;
		private List<Event> events = new ArrayList<>();
		private long actualPosition = 0;
		private long position = 0;
		private int countInBeat;
		private int countInLength;
		private long countInPosition;
		private int countInState;
		private List<Note>[] capturedNotes;
		private Beat[] beats;
		private Beat[] newBeats;
		private int[] filler;
		private int[] heldNotes;
		private int[] rests;
		private int precision;
		private boolean lengthCompared;
		private int sampleRate = 1;
		private double sampleRateAsTime;
		private Thread thread;
		private boolean highResolutionTimer;
		
		/**
		 * Constructor.
		 * 
		 * @param pTracker The parent sheet tracker.
		 * @param pOriginal The original sheet music.
		 * @param pPlayed The sheet the played notes are added to.
		 * @param pPrecision The length (in 1/times of max) of the smallest note.
		 * @param pCountIn The count-in.
		 * @param pLengthCompared Whether to compare length when comparing notes.
		 * @param pHighResolutionTimer Indicates if we're supposed to use the high resolution timer.
		 */
		public Engine(SheetTracker pTracker, Sheet pOriginal, Sheet pPlayed, int pPrecision,
				int pCountIn, boolean pLengthCompared, boolean pHighResolutionTimer) {
			tracker = pTracker;
			original = pOriginal;
			played = pPlayed;
			sheetReader = new SheetReader(original);
			// Every per-staff array is sized by the original's staff count.
			capturedNotes = new ArrayList[original.getStaffs().size()];
			for (int a = 0; a < original.getStaffs().size(); a++) {
				capturedNotes[a] = new ArrayList<Note>();
			}
			beats = new Beat[original.getStaffs().size()];
			newBeats = new Beat[original.getStaffs().size()];
			filler = new int[original.getStaffs().size()];
			heldNotes = new int[original.getStaffs().size()];
			rests = new int[original.getStaffs().size()];
			precision = pPrecision;
			lengthCompared = pLengthCompared;
			sampleRateAsTime = getTimeForLength(sampleRate);
			countInLength = pCountIn;
			highResolutionTimer = pHighResolutionTimer;
		}

		protected long calculateTempoInNanoseconds(Tempo pTempo) {
			// Length of one step in nanoseconds: seconds per beat times the time of one sample,
			// where a length of 32 is one beat. At tempo 120 with a sample rate of 1, 60 / 120 =
			// 0.5 s, times 1e9, times 0.03125 gives 15,625,000 ns per step, so 32 steps make one
			// beat.
			return (long) ((double) SECONDS_PER_MINUTE / pTempo.getValue() * NANOSECONDS_PER_SECOND * sampleRateAsTime);
		}

		protected void clearActiveDurationsAndPlayingNotes(long position) {
			// Force all pressed notes to a note off before finishing
			forceAllNotesOff(position);
			for (ActiveDuration wActiveDuration : activeDurations) {
				wActiveDuration.duration.deactivate();
			}
			activeDurations.clear();
			
			
			
		}

		public void close() {
			stop();
		}
		
		protected void decayDurations() {
			// Decay active durations
			for (int i = 0; i < activeDurations.size(); i++) {
				ActiveDuration wActiveDuration = activeDurations.get(i);
				// A duration is released only when its counter hits exactly zero, so lengths must
				// be positive multiples of sampleRate. With sampleRate 1, any positive length
				// qualifies.
				wActiveDuration.length -= sampleRate;
				if (wActiveDuration.length == 0) {
					wActiveDuration.duration.deactivate();
					activeDurations.remove(i);
					i--;
				}
			}
		}
		
		protected long detectTempoChange(long pTempoInNanoseconds) {
			Tempo wTempo = sheetReader.getStateChange(Tempo.class);
			if (wTempo != null) {
				pTempoInNanoseconds = calculateTempoInNanoseconds(wTempo);
			}
			return pTempoInNanoseconds;
		}
		
		private void forceAllNotesOff(long position) {
			noteOff(-1, -1);
			processEvents(position);
			
		}

		protected synchronized void initializeCountIn() {
			countInState = COUNT_IN_ACTIVE;
			countInBeat = countInLength;
			countInPosition = 0;
			tracker.countIn();
		}

		
		public boolean isPaused() {
			return paused;
		}

		private void mapToModel(long pPosition) { 
			boolean wModelChange = false;
			for (int a = 0; a < capturedNotes.length; a++) {
				// newBeats is cleared per staff so listeners get only the beats added in this
				// sample, with null for staffs that did not change.
				newBeats[a] = null;
				List<Note> wCapturedNotesForAStaff = capturedNotes[a];
				if (!wCapturedNotesForAStaff.isEmpty()) {
					
					int wRemoved = removeRepeatedNotes(wCapturedNotesForAStaff);
					heldNotes[a] -= wRemoved;
					// filler grows by precision per sample while notes are held. When new notes
					// arrive while others are still held, the previous beat's limit is set to that
					// span.
					if (filler[a] > 0) {
						if (heldNotes[a] >= 1) {
							beats[a].setLimit(new Duration(filler[a]));
						}
						filler[a] = 0;
					}
					// rests holds the span of the current rest. When notes arrive, that span
					// becomes the length of the previous rest beat's limit.
					if (rests[a] > 0) {
						beats[a].getLimit().setLength(rests[a]);
						rests[a] = 0;
					}
					beats[a] = new NoteBeat(wCapturedNotesForAStaff);
					newBeats[a] = beats[a];
					// played must have at least as many staffs as the original, since it is
					// indexed with the original's staff numbers.
					played.getStaff(a).addBeat(beats[a]);
					wModelChange = true;
					if (a == 0) {
						debugEvents(beats[a], 1);
					}
				}
				
				// filler is used to determine where the end of the active note part is for contra octave / octave notes
				if (heldNotes[a] > 0) {
					filler[a] += precision;
				} else {
					filler[a] = 0;
				}
				
			}
			
			for (int a = 0; a < heldNotes.length; a++) {
				if (heldNotes[a] == 0) {
					// A new rest beat starts on the first empty sample, or when one more step
					// would exceed the measure. With precision 8 and a total length of 128, one
					// rest beat covers 16 samples before the next begins.
					if (rests[a] == 0 || rests[a] + precision > sheetReader.getState(TimeSignature.class).getTotalLength()) {
						beats[a] = new RestBeat(new Rest());
						newBeats[a] = beats[a];
						played.getStaff(a).addBeat(beats[a]);
						wModelChange = true;
						if (a == 0) {
							debugEvents(beats[a]);
						}
						rests[a] = 0;
					}
					rests[a] += precision;
					filler[a] = 0;
				}
			}
			
			if (wModelChange) {
				tracker.modelChanged(newBeats, pPosition);
			}
			
		}

		protected void monitorDurations() {
			// Activate durations
			for (int i = 0; i < sheetReader.getStaffReaders().length; i++) {
				Beat wBeat = sheetReader.getStaffReaders()[i].getBeat();
				if (wBeat != null) {
					for (int j = 0; j < wBeat.getDurationCount(); j++) {
						activeDurations.add(new ActiveDuration(wBeat.getDuration(j)));
					}
				}
			}
		}
		
		public void noteOff(int pNoteId, long pWhen) {
			synchronized (events) {
				// Note events are ignored during the count-in.
				if (countInState < COUNT_IN_ACTIVE) {
					// Searches from the newest event, so a note id ends its latest open press.
					// pWhen is not used; the current grid position becomes the end.
					for (int a = events.size() - 1; a >= 0; a--) {
						Event wEvent = events.get(a);
						if ((wEvent.noteId == pNoteId || pNoteId == -1) && !wEvent.isComplete()) {
							wEvent.end = position;
							// A note id of -1 ends every open event
							if (pNoteId != -1) {
								break;
							}
						}
					}
				}
			}
		}

		public void noteOn(int pNoteId, long pWhen) {
			synchronized (events) {
				if (countInState < COUNT_IN_ACTIVE) {
					// The start is the current rounded position, not pWhen.
					events.add(new Event(pNoteId, position));
				}
			}
		}
		
		private void processEvents(long pPosition) {
			// Split the events in a capturedNotes[0] and capturedNotes[1] array
			// Remove complete events
			synchronized (events) {
				int wMiddleCIndex = Note.MIDDLE_C.toIndex();
				// Clear the current captured notes
				for (int a = 0; a < capturedNotes.length; a++) {
					capturedNotes[a].clear();
					heldNotes[a] = 0;
				}
				// Each event is taken up once as a new note, routed to a staff and added to
				// capturedNotes, and is removed in a later pass once complete. capturedNotes
				// therefore holds only notes started since the previous sample, while heldNotes
				// counts every open event. An event pressed and released before its first pass is
				// still counted as held in that pass.
				for (int a = 0; a < events.size(); a++) {
					Event wEvent = events.get(a);
					if (wEvent.note == null) {
						wEvent.note = new Note(wEvent.noteId);
						// Notes below middle C go to the first staff with a bass clef, or to staff
						// 0 if there is none. All other notes go to staff 0, the default value of
						// staff.
						if (wEvent.noteId < wMiddleCIndex) {
							int wBassStaff = getStaffIndexForClef(Clef.BASS);
							capturedNotes[wBassStaff].add(wEvent.note);
							wEvent.staff = wBassStaff;
						} else {
							capturedNotes[0].add(wEvent.note);
						}
						// The original beat is recorded only when the reader sits exactly at this
						// sample's position. Otherwise beat stays null and compare() yields 0.
						if (sheetReader.getPosition() == pPosition) {
							wEvent.beat = sheetReader.getStaffReaders()[wEvent.staff].getBeat();
						}
					} else if (wEvent.isComplete()) {
						int wNoteLength = (int) wEvent.getLength();
						// A press and release within one grid step gives length 0. It is raised to
						// precision so no note is shorter than the grid.
						if (wNoteLength < precision) {
							wNoteLength = precision;
						}
						// A length of -1 marks a note dropped by removeRepeatedNotes. Its event is
						// removed without a length being applied.
						if (wEvent.note.getLength() != -1) {
							wEvent.applyNoteLength(wNoteLength);
						}
						events.remove(a);
						a--;
						continue;
					}
					heldNotes[wEvent.staff]++;
				}
			}
		}

		/**
		 * Attempts to find a staff index with clef state.
		 * @param clef The clef.
		 * @return The index of the staff that matches the given clef. If no match can be found, 0 is returned.
		 */
		private int getStaffIndexForClef(Clef clef) {
			for (int i = 0; i < sheetReader.getStaffReaders().length; i++) {
				if (sheetReader.getStaffReaders()[i].getState(Clef.class).equals(clef)) {
					return i;
				}
			}
			return 0;
		}

		private void processSample(long pPosition) {
			processEvents(pPosition);
			// Map notes to model
			mapToModel(pPosition);
		}

		private int removeRepeatedNotes(List<Note> pNotes) {
			// Check if any notes have been repeated within this period
			for (int i = pNotes.size() - 1; i >= 0; i--) {
				Note wNoteA = pNotes.get(i);
				if (wNoteA.getLength() != -1) {
					for (int j = 0; j < pNotes.size(); j++) {
						Note wNoteB = pNotes.get(j);
						if (wNoteA != wNoteB && wNoteA.equals(wNoteB)) {
							wNoteB.setLength(-1);
						}
					}
				}
			}
			int wRemoved = 0;
			for (int i = 0; i < pNotes.size(); i++) {
				if (pNotes.get(i).getLength() == -1) {
					// Stepping back after removal keeps the next element from being skipped.
					pNotes.remove(i);
					i--;
					wRemoved++;
				}
			}
			return wRemoved;
		}

		public void run() {
			thread = Thread.currentThread();
			// Until the sheet yields a Tempo change, each step lasts one second.
			long wTempoInNanoseconds = NANOSECONDS_PER_SECOND;
			long wTime;
			long wWaitTime;
			long wLastPosition = 0;
			
			// Send the init event to listeners
			tracker.init();

			while (active) {
				// Runs at the first start and again after each resume from pause, so every resume
				// is preceded by a fresh count-in.
				initializeCountIn();
				wTime = System.nanoTime();
				do {
					
					wTempoInNanoseconds = detectTempoChange(wTempoInNanoseconds);

					
					
					// If we are not in a count-in state (or done) transfer the state changes of the reader to the played sheet
					if (countInState < COUNT_IN_ACTIVE) {
						
						// Check if we just left the count-in state (stop just before we proceed reading from the sheet)
						if(countInState == COUNT_IN_COMPLETE) {
							tracker.started();
							countInState = COUNT_IN_OFF;
						}
						
						transferStates();
						
						// Round to the precision (up or down)
						position = Math.round((double) actualPosition / precision) * precision;
						
						// Process the sample if the position has changed
						if(position != wLastPosition) {
							// Runs once per change of the rounded position and hands over the
							// position being left.
							processSample(wLastPosition);
							wLastPosition = position;
						}
						
						// Read an entry of the original sheet music when we pass the read position
						while (sheetReader.canRead() && sheetReader.getPosition() + sheetReader.getBeatLength() <= actualPosition) {
							sheetReader.read();
							monitorDurations();
						}
						// Tell listeners we that we are at the current position 
						tracker.track(sheetReader, actualPosition, sheetReader.getPosition());
						actualPosition += sampleRate;
						
						decayDurations();
					} else {
						tracker.track(sheetReader, actualPosition + countInPosition, -1);
						countInPosition += sampleRate;
						// 32 steps make one beat of count-in. With a count-in of 4 the engine
						// spends 128 steps before COUNT_IN_COMPLETE; a count-in of 0 still spends
						// one step here.
						if (countInPosition >= 32) {
							countInPosition = 0;
							countInBeat--;
						}
						
						if(countInBeat == 0) {
							countInState = COUNT_IN_COMPLETE;
						}
					}
					
					// Wait till the next cycle
					wWaitTime = wTime - System.nanoTime() + wTempoInNanoseconds;
					if (highResolutionTimer) {
						if (wWaitTime > 0) {
							LockSupport.parkNanos(this, wWaitTime);
						}
					} else {
						wWaitTime /= 1000000;
						if (wWaitTime > 0) {
							// Waiting on this monitor lets pause() and stop() wake the thread
							// before the timeout. parkNanos above is not woken by their notify.
							synchronized (this) {
								try {
									this.wait(wWaitTime);
								} catch (InterruptedException pEx) {}
							}
						} else {
							System.err.println("TE - Negative wait: " + wWaitTime);
						}
					}
					wTime += wTempoInNanoseconds;
					
				} while (actualPosition <= sheetReader.getPosition() + sheetReader.getBeatLength() && active && !paused);
				
				// A pause leaves the outer loop running. stop() clears both paused and active and
				// notifies, which releases this wait and ends the loop.
				if (paused) {
					tracker.paused();
					synchronized (this) {
						try {
							while (paused) {
								this.wait();
							}
						} catch (InterruptedException pEx) {}
					}
				} else {
					// Closes every held note at the last processed position, so open events get a
					// length and active durations are deactivated.
					clearActiveDurationsAndPlayingNotes(wLastPosition);
					// completed() fires only when the sheet ran to its end, not when stop()
					// cleared active.
					if (active) {
						tracker.completed();
					}
					active = false;
				}
			}
			tracker.stopped();
		}

		public void pause() {
			synchronized(this) {
				// Toggles, so a second call resumes. notify wakes the thread from either the pause
				// wait or a low-resolution step wait.
				paused = !paused;
				notify();
			}
		}
		
		public void stop() {
			// Clearing paused is needed so a paused engine leaves its wait loop. The join then
			// returns only after run() has fired EVENT_STOPPED.
			active = false;
			paused = false;
			synchronized (this) {
				this.notify();
			}
			try {
				if (thread != null) {
					thread.join();
				}
			} catch (InterruptedException pEx) {
			}
		}
		
		protected void transferStates() {
			// Read changeStates
			for (int a = 0; a < sheetReader.getStaffReaders().length; a++) {
				StaffReader wStaffReader = sheetReader.getStaffReaders()[a];
				// Only staffs that the played sheet has receive state changes; extra staffs of the
				// original are skipped.
				if (!wStaffReader.getStateChanges().isEmpty() && (a < played.getStaffs().size())) {
					played.getStaffs().get(a).getElements().addAll(wStaffReader.getStateChanges());
					
				}
			}
		}

		public void dumpDebugEvents() {
		}
		
		private void debugEvents(Beat pBeat) {
			debugEvents(pBeat, 0);
		}
		
		private void debugEvents(long pPPos) {
			if (DEBUG_EVENTS_ENABLED) {
				debugEventList.add(new DebugEvent(pPPos, actualPosition, rests[0], filler[0], heldNotes[0]));
			}
		}
		
		private void debugEvents(Beat pBeat, int pState) {
		}
		
		private List<DebugEvent> debugEventList = new ArrayList<>();
		
		private class DebugEvent {
			long ppos;
			long pos;
			int rest;
			int filler;
			int held;
			public DebugEvent(long pPPos, long pPos, int pRest, int pFiller, int pHeld) {
				ppos = pPPos;
				pos = pPos;
				rest = pRest;
				filler = pFiller;
				held = pHeld;
			}
			List<Object[]> beatsWithState = new ArrayList<>();

		}
		
		/**
		 * Represents a note event and the time it starts and ends.
		 */
		private class Event {

			public int noteId;
			public long start = -1;
			public long end = -1;
			public Note note;
			public int staff;
			public Beat beat;

			/**
			 * Constructor.
			 * 
			 * @param pNoteId The note id.
			 * @param pStart The start point.
			 */
			public Event(int pNoteId, long pStart) {
				noteId = pNoteId;
				start = pStart;
			}

			/**
			 * Applies the length of this note.
			 * 
			 * @param length The length.
			 */
			public void applyNoteLength(int length) {
				note.setLength(length);
				note.applyComparison(compare());
			}
			
			private int compare() {
				int wCompare = 0;
				if (beat != null && !beat.isRest()) {
					KeySignature keySignature = sheetReader.getState(KeySignature.class);
					for (int i = 0; i < ((NoteBeat) beat).getNoteCount(); i++) {
						int wComparison = ((NoteBeat) beat).getNote(i).compare(note, keySignature);
						// Only results 2 and 3 from Note.compare are taken, and the first original
						// note giving either decides. Without length comparison, 2 is raised to 3.
						// No beat, a rest beat, or no match yields 0.
						if ((wComparison == 3) || (wComparison == 2)) {
							if (!lengthCompared) {
								wComparison = 3;
							}
							wCompare = wComparison;
							break;
						}
					}
				}
				return wCompare;
			}

			/**
			 * @return The length of this event.
			 */
			public long getLength() {
				if (isComplete()) {
					return end - start;
				}
				return -1;
			}

			/**
			 * @return If this event represents a complete note event.
			 */
			public boolean isComplete() {
				return end >= start;
			}

			public String toString() {
				return "" + noteId + " " + getLength() + " [" + start + " / " + end
						+ "]";
			}
		}

	}
}
