/*
 * Runs the Sheet Music Teacher desktop application and coordinates one practice session at a time.
 * Startup creates the per-user directory, builds the library and statistics managers, loads
 * settings, builds the UI and the sheet tracker, pushes the settings through the setters and
 * selects the first recently used sheet resource. A practice run takes the original sheet from the
 * current resource and gives the tracker a fresh empty played sheet. It also timestamps the
 * tracker events so that the run's time can be combined with both sheets' comparison results in
 * collectResults. Setters report changes through a listener list, and exit saves the recently used
 * list back into the settings file.
 */
package com.mirevo.smt;

import com.mirevo.smt.config.Settings;
import com.mirevo.smt.config.library.LibraryManager;
import com.mirevo.smt.config.resource.SheetFileResource;
import com.mirevo.smt.config.resource.SheetGeneratorResource;
import com.mirevo.smt.config.resource.SheetResource;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.model.Staff;
import com.mirevo.smt.core.tracker.SheetTracker;
import com.mirevo.smt.statistics.Results;
import com.mirevo.smt.statistics.StatisticsManager;
import com.mirevo.smt.ui.MainDialog;
import com.mirevo.smt.util.FileHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kjx.tools.ManifestTools;

public class SheetMusicTeacher {

    /**
     * Writes the outer startTime, playTime and completed fields from tracker events; a startTime
     * of 0 means no play is currently being counted.
     */
    private class PlayedTimeMonitor implements SheetTracker.EventListener {

        //
        // EventListener implementation.
        //

        @Override
        public void event(SheetTracker pSource, int pEvent) {

            switch (pEvent) {
                // Initialised: a new run, not a continue, begins from 0.
                case SheetTracker.EVENT_INIT:
                    playTime = 0L;
                    completed = false;
                    break;

                // Paused or stopped: accumulate the time played since the last start once.
                case SheetTracker.EVENT_PAUSED:
                case SheetTracker.EVENT_STOPPED:
                    if (startTime != 0L) {
                        // Example: started at 10000 ms and paused at 13000 ms adds 3000 ms; a
                        // later stop without a new start adds nothing because startTime was
                        // cleared.
                        playTime += System.currentTimeMillis() - startTime;
                        startTime = 0L;
                    }
                    break;

                case SheetTracker.EVENT_COMPLETED:
                    // Pause and stop leave this flag alone, so it stays set until the next
                    // initialisation.
                    completed = true;
                    break;

                // Started: play from here on counts.
                case SheetTracker.EVENT_STARTED:
                    startTime = System.currentTimeMillis();
                    break;

            }
        }

    }

    //
    // Public constants.
    //

    public static final String PROPERTY_METRONOME = "Metronome";
    /**
     * Together with the metronome name above, these are the property names passed to listeners;
     * only precision sends its previous value, the others send null as the old value.
     */
    public static final String PROPERTY_PRECISION = "Precision";
    public static final String PROPERTY_SHEET_RESOURCE = "SheetResource";
    public static final String PROPERTY_SHOW_COMPARISION = "ShowComparison";
    public static final String PROPERTY_SHOW_NOTE_POSITION = "ShowNotePosition";
    public static final String PROPERTY_SHOW_ACTUAL_POSITION = "ShowActualPosition";

    //
    // Private constants.
    //

    private static final String DEFAULT_SHEET_GENERATOR_PATH
            = "smt/com.mirevo.smt.plugin.generator.SingleNoteTrebleBassClefSheetGenerator";
    private static final String FILE_SETTINGS = "settings.xml";
    /**
     * Bundled plug-ins are looked up relative to the working directory, not the install location.
     */
    private static final File BUNDLED_PLUG_IN_DIRECTORY =
            new File(System.getProperty("user.dir"), "plugins");
    /**
     * Holds settings.xml plus the libraries and statistics folders; created at startup before any
     * of them is used.
     */
    private static final File USER_DIRECTORY =
            new File(System.getProperty("user.home"), ".smt");

    /**
     * Any Throwable during construction is printed and shown in an error dialog; nothing here
     * calls System.exit.
     */
    public static void main(String[] pArgs)
            throws Exception {
        try {
            new SheetMusicTeacher(pArgs);
        } catch (Throwable ex) {
            ex.printStackTrace();
            MainDialog.showError("A fatal error occurred while starting SMT. Please see log for details.", "Sheet Music Teacher");
        }
    }

    private boolean debugMode;
    private String version;
    private Settings settings;
    private LibraryManager libraryManager;
    private StatisticsManager statisticsManager;
    /**
     * May be null when setSheetGenerator gets an index past the end of the recently used list.
     */
    private SheetResource<?> sheetResource;
    private SheetTracker sheetTracker;
    /**
     * Set only by prepareNewPracticeSheet from the current resource; it is the sheet saved by
     * saveSheet and compared against.
     */
    private Sheet original;
    /**
     * Replaced on every startPractice and filled by the tracker while the user plays.
     */
    private Sheet played;
    private long startTime;
    private long playTime;
    private boolean completed;
    /**
     * Index 0 is the most recent entry; rebuilt from strings after loading settings and turned
     * back into strings before saving.
     */
    private List<SheetResource<?>> recentlyUsedSheetResources;
    private MainDialog ui;
    /**
     * Notified synchronously on the calling thread, in the order listeners were added.
     */
    private List<PropertyChangeListener> propertyChangeListeners = new ArrayList<PropertyChangeListener>();

    public SheetMusicTeacher(String[] pArgs)
            throws Exception {

        initialise(pArgs);
    }

    public void addPropertyChangeListener(PropertyChangeListener pPropertyChangeListener) {

        propertyChangeListeners.add(pPropertyChangeListener);
    }

    /**
     * Feeds the loaded values back through the public setters so that every registered listener
     * receives them once at startup.
     */
    private void applySettings() {

        setMetronomeEnabled(settings.metronomeEnabled);
        setPrecision(settings.precision);
        setShowActualPosition(settings.showActualPosition);
        setShowComparison(settings.showComparisions);
        setShowNotePosition(settings.showNotePosition);
    }

    /**
     * Needs original, played and sheetResource to be set; the total note count comes from the
     * original sheet, while played and correct counts come from the played sheet.
     */
    public Results collectResults() {

        Sheet.ComparisonResult originalResult = original.getComparisonResult();
        Sheet.ComparisonResult playedResult = played.getComparisonResult();

        return new Results(sheetResource.toString(), System.currentTimeMillis(),
                playTime, completed, originalResult.getNoteCount(),
                playedResult.getNoteCount(), playedResult.getNotesPlayedCorrectly(),
                settings.getPrecision());
    }

    /**
     * Converts the recently used list to strings first; an I/O failure is only printed, so exit
     * still goes on.
     */
    private void collectAndSaveSettings(Settings pSettings) {

        processSettingsBeforeSave(pSettings);

        try {

            saveSettings(settings);
        } catch (IOException pEx) {

            pEx.printStackTrace();
        }
    }

    /**
     * Stops tracking first so the tracker's stop event can still be counted, then commits the
     * resource and saves settings before the UI is disposed and the JVM ends.
     */
    public void exit() {

        System.out.println("- Disposing app!!!");
        stopPractice();

        if (sheetResource != null) {
            sheetResource.commit();
        }

        collectAndSaveSettings(settings);
        ui.dispose();
        System.exit(0);
    }

    /**
     * Listeners are called directly, so an event is delivered even when old and new values are
     * equal.
     */
    protected void firePropertyChangeEvent(String pProperty, Object pOldValue, Object pNewValue) {

        PropertyChangeEvent wPce = new PropertyChangeEvent(this, pProperty, pOldValue, pNewValue);

        for (PropertyChangeListener wPcl : propertyChangeListeners) {

            wPcl.propertyChange(wPce);
        }
    }

    public LibraryManager getLibraryManager() {

        return libraryManager;
    }

    /**
     * Returns the live list, so changes made by callers are what gets saved on exit.
     */
    public List<SheetResource<?>> getRecentlyUsedSheetResourcesList() {

        return recentlyUsedSheetResources;
    }

    public Settings getSettings() {

        return settings;
    }

    public SheetResource getSheetResource() {

        return sheetResource;
    }

    public StatisticsManager getStatisticsManager() {

        return statisticsManager;
    }

    /**
     * Read from the jar manifest on first use; a null result is looked up again on the next call.
     */
    public String getVersion() {

        if (version == null) {

            version = ManifestTools.getImplementationVersion(this.getClass());
        }

        return version;
    }

    /**
     * Order matters: settings loading converts stored resources using this object, the tracker
     * registers the already created UI as its listener, and selecting index 0 last fires the sheet
     * resource event to a visible UI.
     */
    private void initialise(String[] pArgs)
            throws Exception {
        // Only the first argument is checked, and only an exact match of "-debug" turns debug mode
        // on.
        if (pArgs.length > 0) {
            debugMode = pArgs[0].equals("-debug");
        }

        if (!USER_DIRECTORY.exists()) {
            USER_DIRECTORY.mkdirs();
        }

        initialiseLibraryManager();
        initialiseStatisticsManager();
        initialiseSettings();
        initialiseUI();
        initialiseTracker();
        applySettings();
        ui.setVisible(true);
        setSheetGenerator(0);
    }

    private void initialiseLibraryManager() {

        libraryManager = new LibraryManager(new File(USER_DIRECTORY, "libraries"), BUNDLED_PLUG_IN_DIRECTORY);
    }

    private void initialiseSettings() {

        settings = loadSettings();
        processSettingsAfterLoad(settings);
    }

    private void initialiseStatisticsManager() {

        statisticsManager = new StatisticsManager(new File(USER_DIRECTORY, "statistics"));
    }

    /**
     * The UI receives tracking, model change and event callbacks, and PlayedTimeMonitor receives
     * only events.
     */
    private void initialiseTracker() {
        sheetTracker = new SheetTracker(this);
        sheetTracker.addTrackingListener(ui);
        sheetTracker.addModelChangeListener(ui);
        sheetTracker.addEventListener(ui);
        sheetTracker.addEventListener(new PlayedTimeMonitor());
    }

    private void initialiseUI() {

        ui = MainDialog.create(this);
    }

    public boolean isDebugModeEnabled() {

        return debugMode;
    }

    /**
     * Reads the state from the tracker, while setMetronomeEnabled writes it to the settings.
     */
    public boolean isMetronomeEnabled() {

        return sheetTracker.isMetronomeEnabled();
    }

    /**
     * Any failure, such as a missing file on first run or an unreadable one, falls back to new
     * Settings(true); the file is written again on exit.
     */
    private Settings loadSettings() {

        Settings wSettings = null;

        try {
            wSettings = (Settings) FileHelper.loadFile(new File(USER_DIRECTORY, FILE_SETTINGS), FileHelper.FileType.CONFIGURATION);
        } catch (Exception pEx) {
            pEx.printStackTrace();
            wSettings = new Settings(true);
        }

        return wSettings;
    }

    /**
     * Takes a fresh sheet from the current resource, so sheetResource must not be null here.
     */
    public void newSheet() {

        stopPractice();
        prepareNewPracticeSheet();
    }

    /**
     * The renderer is reset with the current original sheet; a new sheet from this resource needs
     * newSheet.
     */
    public void openSheet(File pSf)
            throws IOException {

        setSheetResource(new SheetFileResource(pSf));
        resetComparatorAndRenderer();
    }

    /**
     * Entries that fail to convert are logged and skipped; if none survive, the default generator
     * is added so that index 0 used at startup exists. Example: two stored strings with one
     * failing gives a list of one.
     */
    protected void processSettingsAfterLoad(Settings pSettings) {

        recentlyUsedSheetResources = new ArrayList<SheetResource<?>>();

        if (pSettings.recentlyUsedSheetResources != null) {
            for (String wSheetResource : pSettings.recentlyUsedSheetResources) {
                try {
                    recentlyUsedSheetResources.add(SheetResource.toSheetResource(this, wSheetResource));
                } catch (Exception pEx) {
                    System.err.println("- RURLE: ");
                    pEx.printStackTrace();
                }
            }
        }

        if (recentlyUsedSheetResources.isEmpty()) {

            recentlyUsedSheetResources.add(new SheetGeneratorResource(this, DEFAULT_SHEET_GENERATOR_PATH));
        }
    }

    /**
     * Replaces the stored string list each time rather than appending to it.
     */
    protected void processSettingsBeforeSave(Settings pSettings) {

        pSettings.recentlyUsedSheetResources = new ArrayList<String>();

        for (SheetResource wSr : recentlyUsedSheetResources) {

            pSettings.recentlyUsedSheetResources.add(SheetResource.toString(wSr));
        }
    }

    /**
     * Writes the original sheet, not what was played.
     */
    public void saveSheet(File pSf)
            throws IOException {

        FileHelper.saveFile(original, pSf);
    }

    private void prepareNewPracticeSheet() {

        original = prepareOriginalSheet();
        resetComparatorAndRenderer();
    }

    private Sheet prepareOriginalSheet() {

        return sheetResource.getSheet();
    }

    /**
     * Only the staff count is copied: an original with two staffs yields a played sheet with two
     * empty staffs.
     */
    private Sheet preparePlayedSheet(Sheet pOriginal) {

        Sheet wPlayed = new Sheet();

        for (int i = 0; i < pOriginal.getStaffs().size(); i++) {

            wPlayed.getStaffs().add(new Staff());
        }

        return wPlayed;
    }

    public void removePropertyChangeListener(PropertyChangeListener pPropertyChangeListener) {

        propertyChangeListeners.remove(pPropertyChangeListener);
    }

    /**
     * Only the renderer is updated here.
     */
    private void resetComparatorAndRenderer() {

        ui.getSheetRenderer().setSheet(original);
    }

    private void saveSettings(Settings pSettings)
            throws IOException {

        FileHelper.saveFile(pSettings, new File(USER_DIRECTORY, FILE_SETTINGS));
    }

    public void pausePractice() {

        sheetTracker.pause();
    }

    public void setMetronomeEnabled(boolean pState) {

        settings.setMetronomeEnabled(pState);
        firePropertyChangeEvent(PROPERTY_METRONOME, null, pState);
    }

    public void setPrecision(int pPrecision) {

        int wOldPrecision = settings.getPrecision();

        settings.setPrecision(pPrecision);
        firePropertyChangeEvent(PROPERTY_PRECISION, wOldPrecision, pPrecision);
    }

    /**
     * Example: with three entries, index 3 selects null; a negative index throws from get.
     */
    public void setSheetGenerator(int pRecentlyUsedIndex) {

        setSheetResource(pRecentlyUsedIndex < recentlyUsedSheetResources.size()
                ? recentlyUsedSheetResources.get(pRecentlyUsedIndex) : null);
    }


    /**
     * Identity comparison: re-selecting the same object does nothing. The recently used list is
     * only updated when a previous resource is replaced, and that resource is committed first.
     */
    public void setSheetResource(SheetResource<?> pSheetResource) {

        if (sheetResource == pSheetResource) {

            return;
        }

        if (sheetResource != null) {
            sheetResource.commit();
            updateRecentlyUsedSheetResourceList(pSheetResource);
        }

        sheetResource = pSheetResource;
        firePropertyChangeEvent(PROPERTY_SHEET_RESOURCE, null, sheetResource);
    }

    public void setShowActualPosition(boolean pState) {

        settings.setShowActualPosition(pState);
        firePropertyChangeEvent(PROPERTY_SHOW_ACTUAL_POSITION, null, pState);
    }

    public void setShowComparison(boolean pState) {

        settings.setShowComparisions(pState);
        firePropertyChangeEvent(PROPERTY_SHOW_COMPARISION, null, pState);
    }

    public void setShowNotePosition(boolean pState) {

        settings.setShowNotePosition(pState);
        firePropertyChangeEvent(PROPERTY_SHOW_NOTE_POSITION, null, pState);
    }

    /**
     * Stopping first ends any run in progress, which lets the time monitor record its time before
     * the renderer is cleared, scrolled to page 0 and given a new played sheet. The tracker then
     * starts on the configured MIDI input device.
     */
    public void startPractice() {

        sheetTracker.stop();
        ui.getSheetRenderer().clearPlayedBeats();

        ui.getSheetRenderer().centerPage(0);
        played = preparePlayedSheet(original);

        sheetTracker.start(settings.midiInputDevice, original, played);
    }

    /**
     * A tracker that is not tracking starts a fresh run through startPractice; otherwise the run
     * is paused.
     */
    public void startPauseContinuePractice() {

        if (sheetTracker.isTracking() == false) {
            startPractice();
        } else {
            pausePractice();
        }
    }

    public void stopPractice() {

        sheetTracker.stop();
    }

    /**
     * An entry equal to the argument is moved to the front and the method returns without
     * trimming. Example: with a limit of 5 and five entries, a new resource makes six and the last
     * one is removed.
     */
    protected void updateRecentlyUsedSheetResourceList(SheetResource pSheetResource) {

        for (int i = 0; i < recentlyUsedSheetResources.size(); i++) {

            if (recentlyUsedSheetResources.get(i).equals(pSheetResource)) {

                recentlyUsedSheetResources.remove(i);
                recentlyUsedSheetResources.add(0, pSheetResource);
                return;
            }
        }

        // Most recently used entries go first; the oldest are trimmed from the end.
        recentlyUsedSheetResources.add(0, pSheetResource);

        while (recentlyUsedSheetResources.size() > settings.recentlyUsedSheetResourcesListLength) {

            recentlyUsedSheetResources.remove(recentlyUsedSheetResources.size() - 1);
        }
    }

    public void debugDumpEvents() {

        sheetTracker.dumpDebugEvents();
    }

    /**
     * Each file is saved in its own try so one failure does not skip the other; the message is
     * printed either way.
     */
    public void debugDumpSheets() {

        try {
            FileHelper.saveFile(original, new File("debugOriginal.smt"));
        } catch (IOException pEx) {
            pEx.printStackTrace();
        }

        try {
            FileHelper.saveFile(played, new File("debugPlayed.smt"));
        } catch (IOException pEx) {
            pEx.printStackTrace();
        }

        System.out.println("Original and played sheets SAVED!!!");
    }
}
