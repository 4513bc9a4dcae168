/*
 * Holds user preferences as public fields with bean-style accessors. Both the public constructor
 * and deserialized() call init(), which fills in defaults only for an object whose version is
 * below 1 and then stamps the current VERSION. An object that already carries version 1 therefore
 * keeps its loaded values.
 */
package com.mirevo.smt.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Settings {
	
	/**
	 * Current settings format; init() upgrades any object with a lower version and then stores
	 * this value.
	 */
	public final static int VERSION = 1;
	
	/**
	 * Format version of this object; an object created without the public constructor starts at
	 * the int default 0, so init() treats it as needing defaults.
	 */
	private int version;
	
	public String midiInputDevice;
	public String locale;
	public List<String> recentlyUsedSheetResources; 
	/**
	 * init() sets this to 10; the list is not trimmed to this length anywhere in this class.
	 */
	public int recentlyUsedSheetResourcesListLength;
	public ChordStyle chordStyle;
	public boolean showActualPosition;
	public boolean showNotePosition;
    public int precision;
    public boolean highResolutionTimer;
    public boolean metronomeEnabled;
    public boolean showComparisions;
    public boolean lengthCompared;
    public boolean showingRests;
    public boolean chordNameDisplayed;
    public boolean debugBounds;
    public boolean debugDirty;
    public boolean debugShowRenderingInformation;

	/**
	 * Leaves every field at its Java default, including version 0, so a later init() call fills in
	 * all defaults.
	 */
	protected Settings() {		
    	// default constructor for serialization
	}
	
    /**
     * The flag is ignored: version is reset to 0 so init() always applies defaults, whether true
     * or false is passed.
     */
    public Settings(
    		@SuppressWarnings("unused") final boolean initializeDefaults) {
		version = 0;
		init();
	}
    
    @SuppressWarnings("unused")
	private void deserialized() {
		init();
	}
    
    protected void init() {
		// Fields not assigned in this block (lengthCompared and the debug flags) stay false.
		if (version < 1) {
			midiInputDevice = "PC Keyboard";
			locale = Locale.getDefault().toString();
			recentlyUsedSheetResources = new ArrayList<String>();			
			recentlyUsedSheetResourcesListLength = 10;
			
			showActualPosition = true;
			showComparisions = true;
			showNotePosition = true;
			metronomeEnabled = true;
			precision = 8;
			chordStyle = ChordStyle.STANDARD;
			chordNameDisplayed = true;

			showingRests = true;
			highResolutionTimer = true;
		}

		// Stamped after the upgrade, so calling init() a second time changes nothing.
		version = VERSION;
	}

	public String getMidiInputDevice() {
		return midiInputDevice;
	}

	public void setMidiInputDevice(String midiInputDevice) {
		this.midiInputDevice = midiInputDevice;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * Returns the stored list itself, so a caller that edits it changes these settings.
	 */
	public List<String> getRecentlyUsedSheetResources() {
		return recentlyUsedSheetResources;
	}

	public void setRecentlyUsedSheetResources(List<String> recentlyUsedSheetResources) {
		this.recentlyUsedSheetResources = recentlyUsedSheetResources;
	}

	public int getRecentlyUsedSheetResourcesListLength() {
		return recentlyUsedSheetResourcesListLength;
	}

	public void setRecentlyUsedSheetResourcesListLength(int recentlyUsedSheetResourcesListLength) {
		this.recentlyUsedSheetResourcesListLength = recentlyUsedSheetResourcesListLength;
	}

	public boolean isShowActualPosition() {
		return showActualPosition;
	}

	public void setShowActualPosition(boolean showActualPosition) {
		this.showActualPosition = showActualPosition;
	}

	public boolean isShowComparisions() {
		return showComparisions;
	}

	public void setShowComparisions(boolean showComparisions) {
		this.showComparisions = showComparisions;
	}

	public boolean isShowNotePosition() {
		return showNotePosition;
	}

	public void setShowNotePosition(boolean showNotePosition) {
		this.showNotePosition = showNotePosition;
	}

	public boolean isMetronomeEnabled() {
		return metronomeEnabled;
	}

	public void setMetronomeEnabled(boolean metronomeEnabled) {
		this.metronomeEnabled = metronomeEnabled;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public boolean isLengthCompared() {
		return lengthCompared;
	}

	public void setLengthCompared(boolean lengthCompared) {
		this.lengthCompared = lengthCompared;
	}
	public ChordStyle getChordStyle() {
		return chordStyle;
	}

	public void setChordStyle(ChordStyle chordStyle) {
		this.chordStyle = chordStyle;
	}

	public boolean isChordNameDisplayed() {
		return chordNameDisplayed;
	}

	public void setChordNameDisplayed(boolean chordNameDisplayed) {
		this.chordNameDisplayed = chordNameDisplayed;
	}

	public boolean isShowingRests() {
		return showingRests;
	}

	public void setShowingRests(boolean showingRests) {
		this.showingRests = showingRests;
	}

	public boolean isHighResolutionTimer() {
		return highResolutionTimer;
	}

	public void setHighResolutionTimer(boolean highResolutionTimer) {
		this.highResolutionTimer = highResolutionTimer;
	}
	

	
}
