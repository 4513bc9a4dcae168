/*
 * Drives Options > Settings through its Swing components to show that the dialog changes the
 * Settings object only on Save. The test keeps the Settings instance of the started program and
 * reads its public fields directly after each close. open() posts the menu click with clickLater
 * so that the dialog cannot block the test thread. close() clicks a button and waits until the
 * dialog is hidden and the queue is empty before anything is read.
 */
package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.await;
import static com.mirevo.smt.ProgramDriver.click;
import static com.mirevo.smt.ProgramDriver.clickLater;
import static com.mirevo.smt.ProgramDriver.find;
import static com.mirevo.smt.ProgramDriver.menuItem;
import static com.mirevo.smt.ProgramDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.config.Settings;
import com.mirevo.smt.ui.SettingsDialog;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Options > Settings: the General, MIDI and Debug tabs; Save stores the changes, Cancel does not. */
class SettingsDialogTest {

    @TempDir
    static File home;

    @Test
    void saveStoresTheChangesAndCancelDoesNot() throws Exception {
        Settings wSettings = ProgramDriver.start(home).getSettings();
        // These are the defaults of a fresh user folder, the baseline that the Cancel and Save
        // checks compare against.
        assertTrue(wSettings.chordNameDisplayed);
        assertFalse(wSettings.debugBounds);

        SettingsDialog wDialog = open();
        JTabbedPane wTabs = find(wDialog, JTabbedPane.class, null);
        assertEquals("General MIDI Debug", wTabs.getTitleAt(0) + " " + wTabs.getTitleAt(1) + " " + wTabs.getTitleAt(2));
        // This takes the first check box in the General tab; the later asserts on
        // chordNameDisplayed rely on it being that option.
        JCheckBox wChordNames = find(find(wDialog, JPanel.class, "tabGeneral"), JCheckBox.class, null);
        EventQueue.invokeAndWait(() -> wChordNames.setSelected(false));
        close(wDialog, "buttonSettingsCancel");
        assertTrue(wSettings.chordNameDisplayed);

        wDialog = open();
        JCheckBox wBounds = find(find(wDialog, JPanel.class, "tabDebug"), JCheckBox.class, null);
        // wChordNames was found on the first opening; setting it again below affects the saved
        // value only if the second open shows the same dialog object.
        JComboBox<?> wDevices = find(find(wDialog, JPanel.class, "tabSettingsMIDI"), JComboBox.class, null);
        EventQueue.invokeAndWait(() -> {
            wChordNames.setSelected(false);
            wBounds.setSelected(true);
            // setSelectedItem changes a non-editable combo box only when the item is in its list,
            // so the MIDI tab must offer this device name.
            wDevices.setSelectedItem("Stdin MIDI Keyboard");
        });
        close(wDialog, "buttonSettingsSave");
        assertFalse(wSettings.chordNameDisplayed);
        assertTrue(wSettings.debugBounds);
        assertEquals("Stdin MIDI Keyboard", wSettings.midiInputDevice);
    }

    private static SettingsDialog open() {
        // clickLater is used because a click sent with invokeAndWait would not return while the
        // modal dialog is showing.
        clickLater(menuItem("menuItemOptionsSettings"));
        SettingsDialog wDialog = window(SettingsDialog.class);
        // Let the dialog load the settings into its fields (componentShown) before the test changes them.
        try {
            EventQueue.invokeAndWait(() -> { });
        }
        catch (Exception pEx) {
            throw new AssertionError(pEx);
        }
        return wDialog;
    }

    private static void close(SettingsDialog pDialog, String pButton) throws Exception {
        click(find(pDialog, JButton.class, pButton));
        // Waiting until the dialog is hidden, and then for the queue to empty, lets any work
        // posted by the button finish before the settings are read.
        await(() -> !pDialog.isShowing(), "the settings dialog closes");
        EventQueue.invokeAndWait(() -> { });
    }
}
