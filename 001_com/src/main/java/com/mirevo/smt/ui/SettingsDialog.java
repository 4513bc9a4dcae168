/*
 * Modal settings dialog with General, MIDI and Debug tabs that edits a shared Settings object.
 * Boolean settings are copied into two PropertyLists and edited through PropertiesPanels. Only
 * Save writes them back into Settings, together with the chosen MIDI input device. The MIDI tab
 * can open a test connection that echoes incoming notes into a text area. Save, Cancel and the
 * window-closing event each disconnect MidiManager.
 */
package com.mirevo.smt.ui;

import com.mirevo.smt.config.Settings;
import com.mirevo.smt.config.library.property.Property;
import com.mirevo.smt.config.library.property.PropertyList;
import com.mirevo.smt.core.model.Accidental;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.midi.MidiException;
import com.mirevo.smt.midi.MidiListener;
import com.mirevo.smt.midi.MidiManager;
import com.mirevo.smt.ui.swing.PropertiesPanel;
import com.mirevo.smt.ui.swing.SMTOceanTheme;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import kjui.locale.LocaleAssistant;
import kjui.util.JComponentFactory;

public class SettingsDialog extends JDialog {

	private Settings settings;
	/**
	 * Hold copies of the boolean Settings fields; edits stay here until storeSettings copies them
	 * back, so Cancel leaves those fields unchanged.
	 */
	private PropertyList debugSettings = new PropertyList("debugSettings");
	private PropertyList generalSettings = new PropertyList("generalSettings");

	private JComboBox inputDevices;
	private JTextArea testOutput;

	private ResourceBundle resources;

	public SettingsDialog(JFrame pParent, Settings pSettings) {
		super(pParent);
		setModal(true);

		settings = pSettings;

		// prepareSettings must run first because initialise builds the PropertiesPanels from the
		// lists it fills; loadSettings needs the combo box that initialise creates.
		prepareSettings();
		initialise();
		loadSettings();
	}

	public void changeLocale(Locale pLocale) {
		resources = LocaleAssistant.translate(this, pLocale);
	}

	/**
	 * Releases any connection opened by the MIDI test button before disposing.
	 */
	private void closeDialog() {
		MidiManager.disconnect();
		dispose();
	}

	public void buttonSettingsCancel(ActionEvent pEvent) {
		closeDialog();
	}

	public void buttonSettingsSave(ActionEvent pEvent) {
		storeSettings();
		closeDialog();
	}

	/**
	 * Connects to the selected device with a listener that appends one line per note-on, showing
	 * the note name and pitch, and ignores note-off.
	 */
	public void buttonSettingsMIDITest(ActionEvent pEvent) {
		String wDeviceName = (String) inputDevices.getSelectedItem();

		testOutput.append("Connecting to input device: '" + wDeviceName + "'... ");

		try {
			MidiManager.connect(wDeviceName, new MidiListener() {

				@Override
				public void close() {
					testOutput.append("Disconnected from input device.");
				}

				@Override
				public void noteOff(int pNoteId, long pTimestamp) {

				}

				@Override
				public void noteOn(int pNoteId, long pTimestamp) {
					Note wNote = new Note(pNoteId);
					testOutput.append(wNote.toString(true) + " [" + wNote.getPitch() + "]\r\n");
				}

			});

			// Reached only if connect did not throw; it completes the "Connecting..." line started
			// above.
			testOutput.append("OK!\n");
		} catch (MidiException pEx) {
			testOutput.append("ERROR!\n");
			// Shows the message of the wrapped cause, not of the MidiException itself.
			testOutput.append(pEx.getCause().getMessage() + "\n");
		}
	}

	private Container createGeneralPanel() {
		JPanel wMain = new JPanel(new BorderLayout(8, 8));
		wMain.setBorder(SMTOceanTheme.getInstance().getMargins());

		wMain.add(new PropertiesPanel(this, generalSettings));

		return wMain;
	}

	private Container createMIDIPanel() {
		JPanel wMain = new JPanel(new BorderLayout(8, 8));
		wMain.setBorder(SMTOceanTheme.getInstance().getMargins());

		JPanel wInputDevicesPanel = new JPanel(new BorderLayout(8, 8));
		// The device list is taken once, when the tab is built.
		inputDevices = new JComboBox(MidiManager.getInputDevices());

		wInputDevicesPanel.add(JComponentFactory.createJLabel("SettingsMIDIInputDevice"), BorderLayout.WEST);
		wInputDevicesPanel.add(inputDevices);
		wInputDevicesPanel.add(JComponentFactory.createJButton("SettingsMIDITest", this), BorderLayout.EAST);

		wMain.add(wInputDevicesPanel, BorderLayout.NORTH);

		testOutput = new JTextArea();
		testOutput.setEditable(false);
		testOutput.setLineWrap(true);
		testOutput.setWrapStyleWord(true);

		wMain.add(new JScrollPane(testOutput, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));

		return wMain;
	}

	private Container createDebugPanel() {
		JPanel wMain = new JPanel(new BorderLayout(8, 8));
		wMain.setBorder(SMTOceanTheme.getInstance().getMargins());

		wMain.add(new PropertiesPanel(this, debugSettings));

		return wMain;
	}

	private void initialise() {
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		// Each time the dialog is shown, the device selection is reset to the stored value,
		// dropping an unsaved choice from an earlier showing.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent pEvent) {
				loadSettings();
			}
		});
		// Closing through the window frame bypasses closeDialog, so the MIDI connection is
		// released here as well.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent pEvent) {
				MidiManager.disconnect();
			}
		});

		JComponentFactory.installEscapeKeyCloseListener(this);

		JPanel layoutPanel = new JPanel(new BorderLayout());
		layoutPanel.setBorder(SMTOceanTheme.getInstance().getMargins());
		setName("dialogSettings");

		JTabbedPane wTabs = new JTabbedPane(JTabbedPane.TOP);

		Container wGeneralPanel = createGeneralPanel();
		wGeneralPanel.setName("tabGeneral");
		wTabs.addTab("", wGeneralPanel);

		Container wMidiPanel = createMIDIPanel();
		wMidiPanel.setName("tabSettingsMIDI");
		wTabs.addTab("", wMidiPanel);

		Container wDebugPanel = createDebugPanel();
		wDebugPanel.setName("tabDebug");
		wTabs.addTab("", wDebugPanel);

		layoutPanel.add(wTabs);

		JPanel wButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		wButtons.add(JComponentFactory.createJButton("SettingsSave", this));
		wButtons.add(JComponentFactory.createJButton("SettingsCancel", this));
		layoutPanel.add(wButtons, BorderLayout.SOUTH);

		add(layoutPanel);

		setSize(512, 400);
		setLocation(JComponentFactory.calculateCenter(getParent().getBounds(), getSize()));

		changeLocale(Locale.getDefault());
	}

	/**
	 * Property names double as lookup keys in storeSettings, so a rename must be made in both
	 * methods.
	 */
	protected void prepareSettings() {
		generalSettings.addProperty(new Property("labelGeneralChordNameDisplayed", settings.chordNameDisplayed));
		generalSettings.addProperty(new Property("labelGeneralLengthCompared", settings.lengthCompared));
		generalSettings.addProperty(new Property("labelGeneralShowingRests", settings.showingRests));

		debugSettings.addProperty(new Property("labelDebugDebugBounds", settings.debugBounds));
		debugSettings.addProperty(new Property("labelDebugDebugDirty", settings.debugDirty));
		debugSettings.addProperty(new Property("labelDebugDebugShowRenderingInformation",
				settings.debugShowRenderingInformation));
		debugSettings.addProperty(new Property("labelDebugHighResolutionTimer", settings.highResolutionTimer));
	}

	protected void loadSettings() {
		// If the stored name is not among the combo items, the non-editable JComboBox keeps its
		// current selection.
		inputDevices.setSelectedItem(settings.midiInputDevice);
	}

	/**
	 * Each cast assumes the property value is still a Boolean; the device name is null when
	 * nothing is selected.
	 */
	protected void storeSettings() {
		settings.chordNameDisplayed = (Boolean) generalSettings.getProperty("labelGeneralChordNameDisplayed").getValue();
		settings.lengthCompared = (Boolean) generalSettings.getProperty("labelGeneralLengthCompared").getValue();
		settings.showingRests = (Boolean) generalSettings.getProperty("labelGeneralShowingRests").getValue();

		settings.debugBounds = (Boolean) debugSettings.getProperty("labelDebugDebugBounds").getValue();
		settings.debugDirty = (Boolean) debugSettings.getProperty("labelDebugDebugDirty").getValue();
		settings.debugShowRenderingInformation = (Boolean) debugSettings.getProperty(
				"labelDebugDebugShowRenderingInformation").getValue();
		settings.highResolutionTimer = (Boolean) debugSettings.getProperty("labelDebugHighResolutionTimer").getValue();

		settings.midiInputDevice = (String) inputDevices.getSelectedItem();
	}

	/**
	 * Button action that shows a note's name and, on each press, moves the note to the next
	 * accidental valid for its pitch, then updates the button text. It is always enabled, its
	 * listener and setter methods do nothing, and only NAME yields a value.
	 */
	private static class KeySignatureAction implements Action {

		private Note note;

		public KeySignatureAction(Note pNote) {
			note = pNote;
		}

		@Override
		public void addPropertyChangeListener(PropertyChangeListener pListener) {

		}

		@Override
		public Object getValue(String pProperty) {
			if (pProperty.equals(NAME)) {
				return note.toString(false);
			}
			return null;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public void putValue(String pKey, Object pValue) {
		}

		@Override
		public void removePropertyChangeListener(PropertyChangeListener pListener) {
		}

		@Override
		public void setEnabled(boolean pEnabled) {
		}

		@Override
		public void actionPerformed(ActionEvent pEvent) {
			Accidental wAcd = note.getAccidental();

			// Step through the accidentals until one is valid for this pitch.

			do {
				// The do-while advances before testing, so the first candidate is never the
				// accidental the note already has.
				wAcd = Accidental.nextValue(wAcd);
			} while (!Note.isAccidentalValid(note.getPitch(), wAcd));

			// Builds a new Note rather than changing the old one; the event source must be a
			// JButton for the text update.
			note = new Note(note.getPitch(), wAcd);
			((JButton) pEvent.getSource()).setText(note.toString(false));
		}

	}
}
