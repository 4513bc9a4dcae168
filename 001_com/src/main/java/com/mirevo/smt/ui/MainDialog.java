/*
 * Builds the application's main Swing frame, with a menu bar, a toolbar and a central sheet
 * renderer, and sends each menu, toolbar and key action to the SheetMusicTeacher instance.
 * Application property changes come back through propertyChange and are mirrored into the paired
 * menu and toolbar controls. Tracker callbacks are passed to the renderer and drive the start,
 * pause and stop controls. Controls that must be found again are kept in the ccm map, keyed by the
 * names the component factory gives them. The localized strings held in resources are read by
 * later dialogs and error messages, so changeLocale must run before any of them.
 */
package com.mirevo.smt.ui;

import com.mirevo.smt.SheetMusicTeacher;
import com.mirevo.smt.config.resource.SheetFileResource;
import com.mirevo.smt.config.resource.SheetGeneratorResource;
import com.mirevo.smt.config.resource.SheetResource;
import com.mirevo.smt.config.resource.SheetResourceException;
import com.mirevo.smt.core.model.Beat;
import com.mirevo.smt.core.reader.SheetReader;
import com.mirevo.smt.core.tracker.SheetTracker;
import com.mirevo.smt.generator.SheetGenerator;
import com.mirevo.smt.generator.SheetGeneratorException;
import com.mirevo.smt.statistics.Results;
import com.mirevo.smt.ui.swing.ListComboBoxModel;
import com.mirevo.smt.ui.swing.SMTOceanTheme;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.metal.MetalLookAndFeel;

import kjui.exception.ExceptionEvent;
import kjui.locale.LocaleAssistant;
import kjui.util.JComponentFactory;

import sun.awt.TimedWindowEvent;

/**
 * Acts as listener for application properties, for tracker events, model changes and tracking, and
 * as a global key post-processor, so one instance ties the UI to both the application and the
 * tracker.
 */
public class MainDialog extends JFrame implements PropertyChangeListener, KeyEventPostProcessor, SheetTracker.EventListener, SheetTracker.ModelChangeListener, SheetTracker.TrackingListener {
	/**
	 * Display labels for the precision choices, in the same order as PRECISION_VALUES; the
	 * precision menu and the toolbar combo both use these indexes.
	 */
	private static final String[] PRECISION_NAMES = new String[] {
		"1 / 1", // Whole note
		"1 / 2", // Half note
		"1 / 4", // Quarter note
		"1 / 8", // Eighth note
		"1 / 16", // 16th note
		"1 / 32", // 32nd note
		"1 / 64", // 64th note
		"1 / 128" // 128th note
	};
	
	/**
	 * Precision for each entry of PRECISION_NAMES, counted in 128th-note units: a whole note is
	 * 128 and "1 / 8" at index 3 is 128 / 8 = 16. Both arrays must keep the same length and order,
	 * because indexes are shared between them.
	 */
	private static final int[] PRECISION_VALUES = new int[] {
		128,
		64,
		32,
		16,
		8,
		4,
		2,
		1
	};

	private SheetMusicTeacher application;

	private SheetRenderer sheetRenderer;
	private ResultsDialog resultsDialog;
	private SettingsDialog settingsDialog;
	private SheetGeneratorPropertiesDialog sheetGeneratorPropertiesDialog;
	private SheetGeneratorLibraryDialog sheetGeneratorLibraryDialog;
	private StatisticsDialog statisticsDialog;
	/**
	 * Maps component keys such as "toolbarButtonPracticeStop" to their components; the factory
	 * calls that receive this map fill it, and components created without it cannot be looked up
	 * here.
	 */
	private Map<String, JComponent> ccm;
	/**
	 * True while updatePrecision is changing the selected controls, so that the listeners those
	 * changes fire do not send the precision back to the application.
	 */
	private boolean precisionUpdating = false;

	/**
	 * Bundle returned by the last changeLocale call; every message and dialog title in this class
	 * is looked up in it.
	 */
	private ResourceBundle resources;

	private MainDialog(final SheetMusicTeacher pApplication) {
		application = pApplication;
		initialise(pApplication.isDebugModeEnabled());
	}
	
	/**
	 * Sets the Java2D rendering properties and the Metal theme before the frame exists, so the
	 * first window is built with them.
	 */
	public static MainDialog create(final SheetMusicTeacher application) {
		System.setProperty("sun.java2d.opengl", "true");
		System.setProperty("sun.java2d.translaccel", "true");
		System.setProperty("sun.java2d.ddforcevram", "true");
		
		MetalLookAndFeel.setCurrentTheme(new SMTOceanTheme());
		
		return new MainDialog(application);
	}
	
	/**
	 * Translates this frame's components and keeps the returned bundle for later messages. Only
	 * sub-dialogs already created get the new locale here, because each one is created lazily and
	 * may still be null.
	 */
	public void changeLocale(final Locale pLocale) {
		resources = LocaleAssistant.translate(this, pLocale);
		if (settingsDialog != null) settingsDialog.changeLocale(pLocale);
		if (sheetGeneratorPropertiesDialog != null) sheetGeneratorPropertiesDialog.changeLocale(pLocale);
		if (sheetGeneratorLibraryDialog != null) sheetGeneratorLibraryDialog.changeLocale(pLocale);
		if (statisticsDialog != null) statisticsDialog.changeLocale(pLocale);
	}
	
	/**
	 * Called by the tracker: marks the renderer dirty first, then updates the practice controls,
	 * and results are shown when the event is a stop.
	 */
	@Override
	public void event(SheetTracker pSource, int pEvent) {
		sheetRenderer.updateDirty();
		updateStartStopContinueComponents(pEvent, true);
	}
	
	/**
	 * Switches the shared start, pause and continue item and button between their three states,
	 * and enables Stop only while practice runs. The controls are looked up in ccm, so they must
	 * have been registered under these keys when the menu bar and toolbar were built.
	 */
	protected void updateStartStopContinueComponents(final int pEvent, final boolean pShowResults) {
		final JMenuItem wMispc = (JMenuItem) ccm.get("menuItemPracticeStartPauseContinue");
		final JButton wTbspc = (JButton) ccm.get("toolbarButtonPracticeStartPauseContinue");
		final JMenuItem wMiStop = (JMenuItem) ccm.get("menuItemPracticeStop");
		final JButton wTbStop = (JButton) ccm.get("toolbarButtonPracticeStop");
		
		switch (pEvent) {
		// Count-in means practice has begun, so the combined control now offers Pause and Stop
		// becomes usable.
		case SheetTracker.EVENT_COUNT_IN:
			kjui.locale.LocaleAssistant.translate(wMispc, "menuItemPracticePause", resources);
			wTbspc.setIcon(kjui.util.JComponentFactory.getIcon("images/practice_pause.png"));
			wMiStop.setEnabled(true);
			wTbStop.setEnabled(true);
			break;
		case SheetTracker.EVENT_PAUSED:
			kjui.locale.LocaleAssistant.translate(wMispc, "menuItemPracticeContinue", resources);
			wTbspc.setIcon(kjui.util.JComponentFactory.getIcon("images/practice_start.png"));
			break;
		// On stop the combined control returns to Start and both Stop controls are disabled again.
		case SheetTracker.EVENT_STOPPED:
			kjui.locale.LocaleAssistant.translate(wMispc, "menuItemPracticeStart", resources);
			wTbspc.setIcon(kjui.util.JComponentFactory.getIcon("images/practice_start.png"));
			wMiStop.setEnabled(false);
			wTbStop.setEnabled(false);		
			
			// The results are shown before they are stored, so a failed save to the statistics
			// manager still leaves them on screen; showResults and the error box are queued onto
			// the event queue.
			if (pShowResults) {
				final Results wResults = application.collectResults();
				showResults(wResults);
				try {
					application.getStatisticsManager().addResult(wResults);
				} catch (final IOException pEx) {
					EventQueue.invokeLater(new Runnable() {
						
						public void run() {
							showError(pEx.getLocalizedMessage(), resources.getString("errorMessageTitle"));
						}
					
					});
				}
			}
			
			break;
		default:
		}
	}
	
	private void exit() {
		application.exit();
	}		
	
	public SheetMusicTeacher getApplication() {
		return application;
	}
	
	public SheetRenderer getSheetRenderer() {
		return sheetRenderer;
	}
	
	/**
	 * Shows the cause's localized message, or its toString() when that message is null or blank,
	 * for example an exception thrown with no message. The source event and the stack trace are
	 * then written to standard error.
	 */
	protected void handleException(final ExceptionEvent pEe) {
		String message = pEe.getCause().getLocalizedMessage();
		if (message == null || message.trim().isEmpty()) message = pEe.getCause().toString();
		JOptionPane.showMessageDialog(this, message, resources.getString("errorMessageTitle"), JOptionPane.ERROR_MESSAGE);
		System.err.println(pEe.getSourceEvent());
		pEe.printStackTrace();
	}
	
	/**
	 * Only a generator resource can make a new sheet or show generator properties, so those four
	 * controls follow the resource type. For a file resource the properties dialog is also hidden.
	 */
	protected void handleSheetResourceChange(final SheetResource<?> pSheetResource) {
		if (pSheetResource instanceof SheetGeneratorResource) {
			if (sheetGeneratorPropertiesDialog != null) sheetGeneratorPropertiesDialog.setSheetGenerator((SheetGenerator) pSheetResource.getResource());
			ccm.get("toolbarButtonSheetNew").setEnabled(true);
			ccm.get("menuItemSheetNew").setEnabled(true);
			ccm.get("toolbarButtonGeneratorProperties").setEnabled(true);
			ccm.get("menuItemGeneratorProperties").setEnabled(true);
		}
		else {
			if (sheetGeneratorPropertiesDialog != null) sheetGeneratorPropertiesDialog.setVisible(false);
			ccm.get("toolbarButtonSheetNew").setEnabled(false);
			ccm.get("menuItemSheetNew").setEnabled(false);
			ccm.get("toolbarButtonGeneratorProperties").setEnabled(false);
			ccm.get("menuItemGeneratorProperties").setEnabled(false);
		}

		// The combo model wraps the application's recently used list, so it is told to refresh
		// before the current resource is selected in it.
		final JComboBox<?> wCombo = (JComboBox<?>) ccm.get("toolbarComboBoxGeneratorShortList");
		((ListComboBoxModel<?>) wCombo.getModel()).notifyModelChange();
		wCombo.setSelectedItem(application.getSheetResource());
		
		// Rebuilds the short-list menu from the same list, so its item indexes match that list's
		// order.
		updateSheetResourcesShortListMenu(application.getRecentlyUsedSheetResourcesList());
		
		// A resource change always ends by asking the application for a new sheet, and any failure
		// is reported through newSheet's dialogs.
		newSheet();
	}
	
	/**
	 * Order matters: the window and ccm are built first, then the frame listens for properties,
	 * then the locale is loaded, because updateStartStopContinueComponents reads both ccm and
	 * resources. The renderer is added last.
	 */
	private void initialise(final boolean pDebug) {
		initialiseWindow(pDebug);
		
		application.addPropertyChangeListener(this);
		
		changeLocale(Locale.getDefault());
		
		// Passes false for pShowResults, so startup never collects or shows results.
		updateStartStopContinueComponents(SheetTracker.EVENT_COMPLETED, false);
		
		// JFrame.add puts the renderer in the content pane's centre and returns it, which is why
		// the result can be cast and kept.
		sheetRenderer = (SheetRenderer) add(new SheetRenderer());
	}
	
	/**
	 * Registers with the current keyboard focus manager, so postProcessKeyEvent sees key presses
	 * from every component.
	 */
	private void initialiseKeyListener() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(this);		
	}
	
	/**
	 * Builds the menus; the New, Stop and Generator Properties items start disabled until a sheet
	 * resource or a running practice enables them.
	 */
	private void initialiseMenuBar(final boolean pDebug, final Map<String, JComponent> pCcm) {
		final JMenuBar wMb = new JMenuBar();
		
		final JMenu wSheet = wMb.add(JComponentFactory.createJMenu("Sheet"));
		wSheet.add(JComponentFactory.createJMenuItem("SheetNew", this, pCcm)).setEnabled(false);
		wSheet.addSeparator();
		wSheet.add(JComponentFactory.createJMenuItem("SheetOpen", this));
		wSheet.add(JComponentFactory.createJMenuItem("SheetSave", this));
		wSheet.addSeparator();
		wSheet.add(JComponentFactory.createJMenuItem("SheetExit", this));
		
		final JMenu wPractice = wMb.add(JComponentFactory.createJMenu("Practice"));
		wPractice.add(JComponentFactory.createJMenuItem("PracticeStartPauseContinue", this, pCcm));
		// Renames the component to the start key while ccm still files it under
		// "menuItemPracticeStartPauseContinue", which is the key updateStartStopContinueComponents
		// uses.
		pCcm.get("menuItemPracticeStartPauseContinue").setName("menuItemPracticeStart");
		wPractice.add(JComponentFactory.createJMenuItem("PracticeStop", this, pCcm)).setEnabled(false);
		wPractice.addSeparator();
		wPractice.add(JComponentFactory.createJMenuItem("Statistics", this, pCcm));
		
		final JMenu wGenerator = wMb.add(JComponentFactory.createJMenu("Generator"));
		// The short-list submenu stays empty here; updateSheetResourcesShortListMenu fills it on
		// each resource change.
		wGenerator.add(JComponentFactory.createJMenu("GeneratorShortList", pCcm));
		wGenerator.add(JComponentFactory.createJMenuItem("GeneratorProperties", this, pCcm)).setEnabled(false);
		wGenerator.addSeparator();
		wGenerator.add(JComponentFactory.createJMenuItem("GeneratorLibrary", this));
		
		final JMenu wOptions = wMb.add(JComponentFactory.createJMenu("Options"));
		wOptions.add(JComponentFactory.createJCheckBoxMenuItem("OptionsShowActualPosition", this, pCcm));
		wOptions.add(JComponentFactory.createJCheckBoxMenuItem("OptionsShowNotePosition", this, pCcm));
		wOptions.add(JComponentFactory.createJCheckBoxMenuItem("OptionsShowComparison", this, pCcm));
		wOptions.addSeparator();
		wOptions.add(JComponentFactory.createJCheckBoxMenuItem("OptionsMetronome", this, pCcm));
		// The precision submenu is registered as "menuOptionsPrecision", and updatePrecision
		// relies on its child items being in PRECISION_NAMES order.
		final JMenu wPrecisionMenu = (JMenu) wOptions.add(JComponentFactory.createJMenu("OptionsPrecision", pCcm));
		initialisePrecisionMenu(wPrecisionMenu);
		wOptions.addSeparator();		
		wOptions.add(JComponentFactory.createJMenuItem("OptionsSettings", this));
		
		final JMenu wHelp = wMb.add(JComponentFactory.createJMenu("Help"));
		wHelp.add(JComponentFactory.createJMenuItem("HelpAbout", this, pCcm));
		
		// The Debug menu exists only when the application runs in debug mode.
		if (pDebug) {
			final JMenu wDebug = wMb.add(JComponentFactory.createJMenu("Debug"));
			wDebug.add(JComponentFactory.createJMenuItem("DumpSheets", this));
			wDebug.add(JComponentFactory.createJMenuItem("DumpDebugEvents", this));
			wDebug.add(JComponentFactory.createJMenuItem("Test", this));
		}
		
		setJMenuBar(wMb);
	}
	
	/**
	 * Adds one radio item per precision, each with a listener bound to the matching
	 * PRECISION_VALUES entry, so item index i stands for PRECISION_VALUES[i].
	 */
	private void initialisePrecisionMenu(final JMenu pPrecisionMenu) {
		for (int i = 0; i < PRECISION_NAMES.length; i++) {
			final JRadioButtonMenuItem wRbmi = (JRadioButtonMenuItem) pPrecisionMenu.add(new JRadioButtonMenuItem(PRECISION_NAMES[i]));
			wRbmi.addItemListener(new PrecisionItemListener(PRECISION_VALUES[i]));
		}
	}	
	
	/**
	 * Builds the toolbar above the renderer; the buttons share key names with the menu items, so
	 * each paired control is registered under its own "toolbar..." key.
	 */
	private void initialiseToolbar(final Map<String, JComponent> pCcm) {
		final JPanel wToolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
		wToolbar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SMTOceanTheme.getInstance().getDefaultBorderColor()));
		wToolbar.add(JComponentFactory.createJToolbarButton("SheetNew", "images/new_sheet.png", this, pCcm)).setEnabled(false);
		wToolbar.add(JComponentFactory.createJToolbarButton("SheetOpen", "images/open_sheet.png", this));
		wToolbar.add(JComponentFactory.createJToolbarButton("SheetSave", "images/save_sheet.png", this));
		wToolbar.add(JComponentFactory.createJLabelSeperator());	
		wToolbar.add(JComponentFactory.createJToolbarButton("PracticeStartPauseContinue", "images/practice_start.png", this, pCcm));
		wToolbar.add(JComponentFactory.createJToolbarButton("PracticeStop", "images/practice_stop.png", this, pCcm)).setEnabled(false);
		wToolbar.add(JComponentFactory.createJLabelSeperator());
		// The combo model is built over the application's recently used list and refreshed later
		// through notifyModelChange, not rebuilt.
		final JComboBox<?> wToolbarComboBoxGeneratorShortList = JComponentFactory.createJToolbarComboBox("GeneratorShortList", new ListComboBoxModel<SheetResource<?>>(application.getRecentlyUsedSheetResourcesList()), this, pCcm);
		wToolbarComboBoxGeneratorShortList.setRenderer(new RecentlyUsedSheetResourceListCellRenderer());
		// Fixed width of 192 pixels, with the preferred height grown by one pixel.
		wToolbarComboBoxGeneratorShortList.setPreferredSize(new Dimension(192, wToolbarComboBoxGeneratorShortList.getPreferredSize().height + 1));
		wToolbar.add(wToolbarComboBoxGeneratorShortList);
		wToolbar.add(JComponentFactory.createJToolbarButton("GeneratorProperties", "images/generator_properties.png", this, pCcm)).setEnabled(false);
		wToolbar.add(JComponentFactory.createJToolbarButton("GeneratorLibrary", "images/generator_library.png", this));
		wToolbar.add(JComponentFactory.createJLabelSeperator());
		wToolbar.add(JComponentFactory.createJToolbarToggleButton("OptionsShowComparison", "images/show_comparison.png", this, pCcm));
		wToolbar.add(JComponentFactory.createJToolbarToggleButton("OptionsShowNotePosition", "images/show_note_position.png", this, pCcm));
		wToolbar.add(JComponentFactory.createJToolbarToggleButton("OptionsShowActualPosition", "images/show_actual_position.png", this, pCcm));
		wToolbar.add(JComponentFactory.createJLabelSeperator());
		wToolbar.add(JComponentFactory.createJToolbarToggleButton("OptionsMetronome", "images/metronome.png", this, pCcm));
		final JComboBox<?> wToolbarComboBoxOptionsPrecision = JComponentFactory.createJToolbarComboBox("OptionsPrecision", new DefaultComboBoxModel<String>(PRECISION_NAMES), this, pCcm);
		// Uses the short-list combo's height, so both combos end up the same height.
		wToolbarComboBoxOptionsPrecision.setPreferredSize(new Dimension(72, wToolbarComboBoxGeneratorShortList.getPreferredSize().height + 1));
		wToolbarComboBoxOptionsPrecision.setFocusable(false);
		wToolbar.add(wToolbarComboBoxOptionsPrecision);
		add(wToolbar, BorderLayout.NORTH);
	}

	/**
	 * Sets a 1024 x 768 size centred on the screen before maximizing, so the frame has that bounds
	 * when it leaves the maximized state.
	 */
	private void initialiseWindow(final boolean pDebug) {
		setName("dialogMain");
		setBackground(SheetRenderer.BACKGROUND_COLOR);
		setSize(new Dimension(1024, 768));
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		getRootPane().setOpaque(false);
		((JPanel) getContentPane()).setOpaque(false);
		setLocation(JComponentFactory.calculateCenter(new Rectangle(new Point(), Toolkit.getDefaultToolkit().getScreenSize()), getSize()));
		JComponentFactory.attachWindowListener(this, "mainDialog");
		// ccm must exist before the menu bar and toolbar are built, because both fill it.
		ccm = new HashMap<String, JComponent>();
		initialiseMenuBar(pDebug, ccm);	
		initialiseToolbar(ccm);
		initialiseKeyListener();
		// The frame does not close itself; the mainDialog handlers call the application's exit on
		// WINDOW_CLOSING instead.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}
	
	/**
	 * Asks the application for a new sheet and turns both failure types into an error dialog.
	 */
	protected void newSheet() {
		try {
			application.newSheet();
		}
		catch(SheetGeneratorException ex) {
			// For a generator failure the exception message is a key, looked up in the generator's
			// own language bundle; the text is then placed into newSMTGeneratorErrorMessage with
			// the resource name as the first argument.
			final ResourceBundle sheetResourceResources = LocaleAssistant.getLanguageResourcesFor(ex.getSheetResource().getResource());
			String message = sheetResourceResources.getString(ex.getMessage());				
			JOptionPane.showMessageDialog(this, 
				MessageFormat.format(resources.getString("newSMTGeneratorErrorMessage"), ex.getSheetResource().toString(), message), 
				resources.getString("newSMTErrorMessageTitle"), JOptionPane.ERROR_MESSAGE);				
		}
		catch(SheetResourceException ex) {
			// A file resource failure puts the exception's raw message into the format, with no
			// lookup.
			JOptionPane.showMessageDialog(this, 
				MessageFormat.format(resources.getString("newSMTFileErrorMessage"), ex.getSheetResource().toString(), ex.getMessage()), 
				resources.getString("newSMTErrorMessageTitle"), JOptionPane.ERROR_MESSAGE);				
		}
	}
	
	protected void openSheet() {
		System.out.println(System.getProperties());
		// The chooser starts in the working directory and lists only directories and .smt files.
		final JFileChooser wFileChooser = new JFileChooser(System.getProperty("user.dir"));
		wFileChooser.setDialogTitle(resources.getString("openSMTSheetFileDialogTitle"));
		wFileChooser.setApproveButtonText(resources.getString("openSMTSheetFileDialogAproveButton"));
		wFileChooser.setFileFilter(new SMTFileFilter());
		if (wFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			final File wSf = wFileChooser.getSelectedFile();
			try {
				application.openSheet(wSf);
			}
			catch (IOException pEx) {
				// The error text is the localized prefix, the file path, a CRLF and the
				// exception's toString().
				JOptionPane.showMessageDialog(this, 
					resources.getString("openSMTFileErrorMessage") + wSf + "\r\n" + pEx.toString(), 
					resources.getString("openSMTFileErrorMessageTitle"), JOptionPane.ERROR_MESSAGE);				
			}
		}
	}
	
	protected void saveSheet() {
		// Unlike openSheet, the save chooser opens in the chooser's default directory.
		final JFileChooser wFileChooser = new JFileChooser();
		wFileChooser.setDialogTitle(resources.getString("saveSMTSheetFileDialogTitle"));
		wFileChooser.setApproveButtonText(resources.getString("saveSMTSheetFileDialogAproveButton"));
		wFileChooser.setFileFilter(new SMTFileFilter());		
		if (wFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			final File wSf = wFileChooser.getSelectedFile();
			try {
				application.saveSheet(wSf);
			}
			catch (IOException pEx) {
				JOptionPane.showMessageDialog(this, 
					resources.getString("saveSMTFileErrorMessage") + wSf + "\r\n" + pEx.toString(), 
					resources.getString("saveSMTFileErrorMessageTitle"), JOptionPane.ERROR_MESSAGE);				
			}
		}
	}

	@Override
	public boolean postProcessKeyEvent(final KeyEvent pEvent) {
		// Reacts only while this frame is active and only to key presses, so releases and typed
		// keys pass through.
		if (isActive() && pEvent.getID() == KeyEvent.KEY_PRESSED) {
			if (pEvent.getKeyCode() == KeyEvent.VK_SPACE) {
				application.startPauseContinuePractice();
				// Returning true marks the space and escape presses as handled by this
				// post-processor.
				return true;
			}
			else
			if (pEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
				stop();
				return true;
			}			
		}	
		
		return false;
	}
	
	/**
	 * Shows a wait cursor on the host window while controls are updated, and restores the default
	 * cursor at the end. Names are compared with ==, so events must carry the same String
	 * constants that SheetMusicTeacher defines.
	 */
	public void propertyChange(final PropertyChangeEvent pEvent) {
		final Window wHost = JComponentFactory.getWindow(this);
		if (wHost != null) {
		  wHost.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}		
		
		// A resource change goes through handleSheetResourceChange; the boolean properties only
		// set the paired checkbox item and toggle button to the new value.
		if (pEvent.getPropertyName() == SheetMusicTeacher.PROPERTY_SHEET_RESOURCE) {
			handleSheetResourceChange((SheetResource) pEvent.getNewValue());
		}
		else
		if (pEvent.getPropertyName() == SheetMusicTeacher.PROPERTY_SHOW_ACTUAL_POSITION) {
			((JCheckBoxMenuItem) ccm.get("checkboxMenuItemOptionsShowActualPosition")).setSelected((Boolean) pEvent.getNewValue());
			((JToggleButton) ccm.get("toolbarButtonOptionsShowActualPosition")).setSelected((Boolean) pEvent.getNewValue());
		}
		else
		if (pEvent.getPropertyName() == SheetMusicTeacher.PROPERTY_SHOW_COMPARISION) {
			((JCheckBoxMenuItem) ccm.get("checkboxMenuItemOptionsShowComparison")).setSelected((Boolean) pEvent.getNewValue());
			((JToggleButton) ccm.get("toolbarButtonOptionsShowComparison")).setSelected((Boolean) pEvent.getNewValue());
			sheetRenderer.update();
		}		
		else				
		if (pEvent.getPropertyName() == SheetMusicTeacher.PROPERTY_SHOW_NOTE_POSITION) {
			((JCheckBoxMenuItem) ccm.get("checkboxMenuItemOptionsShowNotePosition")).setSelected((Boolean) pEvent.getNewValue());
			((JToggleButton) ccm.get("toolbarButtonOptionsShowNotePosition")).setSelected((Boolean) pEvent.getNewValue());
		}		
		else
		if (pEvent.getPropertyName() == SheetMusicTeacher.PROPERTY_METRONOME) {
			((JCheckBoxMenuItem) ccm.get("checkboxMenuItemOptionsMetronome")).setSelected((Boolean) pEvent.getNewValue());
			((JToggleButton) ccm.get("toolbarButtonOptionsMetronome")).setSelected((Boolean) pEvent.getNewValue());
		}
		else
		if (pEvent.getPropertyName() == SheetMusicTeacher.PROPERTY_PRECISION) {
			// Passes both values so updatePrecision can clear the old radio item and select the
			// new one.
			updatePrecision((Integer) pEvent.getOldValue(), (Integer) pEvent.getNewValue());
		}
		
		if (wHost != null) {
			wHost.setCursor(Cursor.getDefaultCursor());
		}
	}
		
	public void showAbout() {
		JOptionPane.showOptionDialog(this,
			"<html><b>Sheet Music Teacher v" + application.getVersion() + "</b><br><br>" +
			"<b>By:</b> J. Doe<br><b>Email:</b> info@smt.example<br>" +
			"<b>Web:</b> <a href=\"http://www.smt.example\">www.smt.example</a></html>",
			"About", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, null);
	}	
	
	public static void showError(final String message, final String title) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE); 		
	}
	
	/**
	 * The dialog is created on first use and reused afterwards; all the work is queued on the
	 * event queue, so this may be called from any thread.
	 */
	public void showResults(final Results pResults) {
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				if (resultsDialog == null) resultsDialog = new ResultsDialog(MainDialog.this);
				
				resultsDialog.setResults(pResults);
				resultsDialog.setVisible(true);
			}
		
		});
	}
	
	private void showSettings() {
		if (settingsDialog == null) settingsDialog = new SettingsDialog(this, application.getSettings());
		settingsDialog.setVisible(true);
		// The renderer is refreshed once setVisible returns, so settings changed in the dialog
		// show on the sheet.
		sheetRenderer.update();
	}
	
	private void showSheetGeneratorLibrary() {
		if (sheetGeneratorLibraryDialog == null) sheetGeneratorLibraryDialog = new SheetGeneratorLibraryDialog(this, application);
		
		final SheetResource<?> wSr = application.getSheetResource();
		// The library dialog preselects the current generator, or nothing when the current
		// resource is a file.
		if ( wSr instanceof SheetGeneratorResource) {
			sheetGeneratorLibraryDialog.setCurrentSelection((SheetGenerator) wSr.getResource());
		}
		else {
			sheetGeneratorLibraryDialog.setCurrentSelection(null);
		}
		
		sheetGeneratorLibraryDialog.setVisible(true);
	}
	
	private void showSheetGeneratorProperties() {
		if (sheetGeneratorPropertiesDialog == null) sheetGeneratorPropertiesDialog = new SheetGeneratorPropertiesDialog(this);
		// Casts the current resource to a generator; the controls that open this dialog are
		// enabled only while the current resource is a generator resource.
		sheetGeneratorPropertiesDialog.setSheetGenerator((SheetGenerator) application.getSheetResource().getResource());
		sheetGeneratorPropertiesDialog.setVisible(true);
	}	
	
	private void showStatistics() {
		// The first call constructs the dialog; later calls refresh it before showing it again.
		if (statisticsDialog == null) {
			statisticsDialog = new StatisticsDialog(this);
		}
		else {
			statisticsDialog.refresh();
		}
		
		statisticsDialog.setVisible(true);
	}
	
	private void start() {
		application.startPractice();
	}
	
	private void stop() {
		application.stopPractice();
	}
	
	/**
	 * Selects the radio item and the combo entry whose value equals pPrecision and clears the item
	 * for pOldPrecision. For old 32 and new 16, index 3 is selected and index 2 cleared. The flag
	 * is set around the loop, so the item listeners fired here do not call setPrecision again.
	 */
	protected void updatePrecision(final int pOldPrecision, final int pPrecision) {
		// Prevent the following from re-triggering this method
		if (!precisionUpdating) {
			precisionUpdating = true;
			final JMenu wPm = (JMenu) ccm.get("menuOptionsPrecision");			
			final JComboBox wPcb = (JComboBox) ccm.get("toolbarComboBoxOptionsPrecision");
			for (int i = 0; i < PRECISION_VALUES.length; i++) {
				// Menu component i and combo item i both match PRECISION_VALUES[i], because both
				// were built from PRECISION_NAMES in order.
				if (PRECISION_VALUES[i] == pPrecision) {
					((JRadioButtonMenuItem) wPm.getMenuComponent(i)).getModel().setSelected(true);
					wPcb.getModel().setSelectedItem(wPcb.getItemAt(i));
				}
				else
				if (PRECISION_VALUES[i] == pOldPrecision) {
					((JRadioButtonMenuItem) wPm.getMenuComponent(i)).getModel().setSelected(false);					
				}
			}
			precisionUpdating = false;
		}
	}

	/**
	 * Removes every item, then adds one item per resource, each holding its list index, so the
	 * menu always reflects the list as passed.
	 */
	protected void updateSheetResourcesShortListMenu(final List<SheetResource<?>> pSheetResources) {
		JMenu wMgsl = (JMenu) ccm.get("menuGeneratorShortList");
		wMgsl.removeAll();
	
		for (int i = 0; i < pSheetResources.size(); i++) {
			final JMenuItem wPsmi = new JMenuItem(pSheetResources.get(i).toString());
			wPsmi.addActionListener(new RecentlyUsedSheetResourceMenuItemActionListener(i));
			wMgsl.add(wPsmi);
		}
	}
	
	/**
	 * The window handlers below are never called from this class; their names match the
	 * "mainDialog" key passed to attachWindowListener.
	 */
	private void mainDialog(final TimedWindowEvent pEvent) {
		if (pEvent.getID() == TimedWindowEvent.WINDOW_CLOSING) {
			exit();
		}
	}
		
	/**
	 * Checkbox handlers pass SELECTED as true and DESELECTED as false to the application, which
	 * then reports the change back through propertyChange.
	 */
	private void checkboxMenuItemOptionsMetronome(final ItemEvent pEvent) {
		application.setMetronomeEnabled(pEvent.getStateChange() == ItemEvent.SELECTED);
	}
	
	private void checkboxMenuItemOptionsShowActualPosition(final ItemEvent pEvent) {
		application.setShowActualPosition(pEvent.getStateChange() == ItemEvent.SELECTED);
	}
	
	private void checkboxMenuItemOptionsShowComparison(final ItemEvent pEvent) {
		application.setShowComparison(pEvent.getStateChange() == ItemEvent.SELECTED);
	}
	
	private void checkboxMenuItemOptionsShowNotePosition(final ItemEvent pEvent) {
		application.setShowNotePosition(pEvent.getStateChange() == ItemEvent.SELECTED);
	}
	
	private void toolbarButtonOptionsMetronome(final ActionEvent pEvent) {
		application.setMetronomeEnabled(((JToggleButton) pEvent.getSource()).isSelected());
	}	
	
	/**
	 * The combo index picks the value from PRECISION_VALUES, so selecting "1 / 16" (index 4) sets
	 * 8.
	 */
	private void toolbarComboBoxOptionsPrecision(final ItemEvent pEvent) {
		application.setPrecision(PRECISION_VALUES[((JComboBox) pEvent.getSource()).getSelectedIndex()]);
	}
	
	private void toolbarButtonOptionsShowActualPosition(final ActionEvent pEvent) {
		application.setShowActualPosition(((JToggleButton) pEvent.getSource()).isSelected());
	}	
	
	private void toolbarButtonOptionsShowComparison(final ActionEvent pEvent) {
		application.setShowComparison(((JToggleButton) pEvent.getSource()).isSelected());
	}	
	
	private void toolbarButtonOptionsShowNotePosition(final ActionEvent pEvent) {
		application.setShowNotePosition(((JToggleButton) pEvent.getSource()).isSelected());
	}	
	
	private void toolbarButtonGeneratorLibrary(final ActionEvent pEvent) {
		showSheetGeneratorLibrary();
	}
	
	private void toolbarButtonGeneratorProperties(final ActionEvent pEvent) {
		showSheetGeneratorProperties();
	}

	/**
	 * Sets the application's resource to the combo item carried by the event.
	 */
	private void toolbarComboBoxGeneratorShortList(final ItemEvent pEvent) {
		application.setSheetResource((SheetResource<?>) pEvent.getItem());
	}	
	
	private void toolbarButtonPracticeStartPauseContinue(final ActionEvent pEvent) {
		application.startPauseContinuePractice();		
	}	
	
	private void toolbarButtonPracticeStop(final ActionEvent pEvent) {
		stop();
	}
	
	private void toolbarButtonSheetNew(final ActionEvent pEvent) {
		newSheet();
	}
	
	private void toolbarButtonSheetOpen(final ActionEvent pEvent) {
		openSheet();
	}
		
	private void toolbarButtonSheetSave(final ActionEvent pEvent) {
		saveSheet();
	}
	
	/**
	 * Exits the application once the window starts closing.
	 */
	private void mainDialog(final WindowEvent pEvent) {
		if (pEvent.getID() == WindowEvent.WINDOW_CLOSING) {
			application.exit();
		}
	}
	
	private void menuItemGeneratorLibrary(final ActionEvent pEvent) {
		showSheetGeneratorLibrary();
	}
	
	private void menuItemGeneratorProperties(final ActionEvent pEvent) {
		showSheetGeneratorProperties();		
	}
	
	private void menuItemPracticeStartPauseContinue(final ActionEvent pEvent) {
		application.startPauseContinuePractice();
	}
	
	private void menuItemPracticeStop(final ActionEvent pEvent) {
		stop();
	}
	
	private void menuItemStatistics(final ActionEvent pEvent) {
		showStatistics();
	}

	private void menuItemPracticeStatistics(final ActionEvent pEvent) {
		showStatistics();
	}	
	
	private void menuItemSheetExit(final ActionEvent pEvent) {
		exit();
	}	

	private void menuItemSheetNew(final ActionEvent pEvent) {
		newSheet();
	}
	
	private void menuItemSheetOpen(final ActionEvent pEvent) {
		openSheet();
	}
	
	private void menuItemSheetSave(final ActionEvent pEvent) {
		saveSheet();
	}
	
	private void menuItemDumpDebugEvents(final ActionEvent pEvent) {
		application.debugDumpEvents();
	}	
	
	private void menuItemDumpSheets(final ActionEvent pEvent) {
		application.debugDumpSheets();
	}
	
	private void menuItemOptionsSettings(final ActionEvent pEvent) {
		showSettings();
	}
	
	private void menuItemHelpAbout(final ActionEvent pEvent) {
		showAbout();
	}

	/**
	 * Radio listener bound to one precision value; it sends that value to the application only
	 * while updatePrecision is not running.
	 */
	private class PrecisionItemListener implements ItemListener {
		private int precision;		
		
		public PrecisionItemListener(final int pPrecision) {
			precision = pPrecision;
		}
		
		public void itemStateChanged(final ItemEvent pEvent) {
			// Both selection and deselection events arrive here; each one sets this item's value
			// unless precisionUpdating is true.
			if (!precisionUpdating) application.setPrecision(precision);
		}
		
	}
	
	/**
	 * Shows each recently used entry with the default label text, adding a generator or sheet icon
	 * by resource type; other values get no icon.
	 */
	private static class RecentlyUsedSheetResourceListCellRenderer extends DefaultListCellRenderer {

		public RecentlyUsedSheetResourceListCellRenderer() {
			super();
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			final JLabel wLabel = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof SheetGeneratorResource) {
				wLabel.setIcon(JComponentFactory.getIcon("images/generator.png"));
			}
			else 
			if (value instanceof SheetFileResource) {
				wLabel.setIcon(JComponentFactory.getIcon("images/sheet.png"));
			}
			return wLabel;
		}
		
	}
	
	/**
	 * Holds the list index given when the short-list menu was built and passes it to
	 * setSheetGenerator when the item is chosen.
	 */
	private class RecentlyUsedSheetResourceMenuItemActionListener implements ActionListener {
		private int index;
		
		public RecentlyUsedSheetResourceMenuItemActionListener(final int pIndex) {
			index = pIndex;
		}		
		
		public void actionPerformed(final ActionEvent pEvent) {
			application.setSheetGenerator(index);
		}
		
	}
	
	/**
	 * Limits the chooser to .smt files while still listing folders.
	 */
	private class SMTFileFilter extends FileFilter {

		public boolean accept(final File pFile) {
			// Directories are accepted so the user can browse; the extension test ignores case, so
			// "Song.SMT" is accepted.
			return pFile.isDirectory() || pFile.getName().toLowerCase().endsWith(".smt");
		}

		/**
		 * Reads the bundle each time it is called, so the description follows the current locale.
		 */
		public String getDescription() {
			return resources.getString("smtFileFilterDescription") + " (*.smt)";
		}
				
	}
	
	/**
	 * Passes the tracker's positions to the renderer unchanged.
	 */
	@Override
	public void track(SheetTracker pSource, SheetReader pTrackedSheet, long pActualPosition, long pSheetPosition) {
		sheetRenderer.track(pSource, pTrackedSheet, pActualPosition, pSheetPosition);
	}

	/**
	 * Passes the new beats and position to the renderer.
	 */
	@Override
	public void modelChange(SheetTracker pSource, Beat[] pBeat, long pPosition) {
		sheetRenderer.modelChange(pSource, pBeat, pPosition);
	}
	
}
