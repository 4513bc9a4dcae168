/*
 * Checks that each option's menu item and toolbar button mirror one another and the Settings field
 * behind them. It also checks that the Precision menu and the toolbar combo box stay in step while
 * they set the precision.
 */
package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.click;
import static com.mirevo.smt.ProgramDriver.find;
import static com.mirevo.smt.ProgramDriver.mainDialog;
import static com.mirevo.smt.ProgramDriver.menuItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.config.Settings;

import java.awt.EventQueue;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Options > Show actual position, Show note position, Show comparison, Metronome and Precision, with the toolbar. */
class OptionsTest {

    @TempDir
    static File home;

    @Test
    void menuAndToolbarStayInStepAndChangeTheSettings() throws Exception {
        // One Settings object is checked throughout, so the clicks must change it in place.
        Settings wSettings = ProgramDriver.start(home).getSettings();

        toggle("ShowActualPosition", wSettings, s -> s.showActualPosition);
        toggle("ShowNotePosition", wSettings, s -> s.showNotePosition);
        toggle("ShowComparison", wSettings, s -> s.showComparisions);
        toggle("Metronome", wSettings, s -> s.metronomeEnabled);

        JMenu wMenu = (JMenu) menuItem("menuOptionsPrecision");
        JComboBox<?> wCombo = find(mainDialog(), JComboBox.class, "toolbarComboBoxOptionsPrecision");
        // Menu item 2 selects combo index 2 and precision 32; combo index 5 then selects menu item
        // 5, clears item 2 and sets precision 4.
        click((AbstractButton) wMenu.getMenuComponent(2));
        assertEquals(2, wCombo.getSelectedIndex());
        assertEquals(32, wSettings.getPrecision());
        EventQueue.invokeAndWait(() -> wCombo.setSelectedIndex(5));
        assertTrue(((AbstractButton) wMenu.getMenuComponent(5)).isSelected());
        // The precision items act as one group: selecting one clears the one chosen before.
        assertEquals(false, ((AbstractButton) wMenu.getMenuComponent(2)).isSelected());
        assertEquals(4, wSettings.getPrecision());
    }

    /** Clicks the option's menu item, then its toolbar button: the other one and the setting follow each time. */
    private static void toggle(String pOption, Settings pSettings, Predicate<Settings> pSetting) throws Exception {
        AbstractButton wItem = menuItem("checkboxMenuItemOptions" + pOption);
        JToggleButton wButton = find(mainDialog(), JToggleButton.class, "toolbarButtonOptions" + pOption);
        // The starting state is read from Settings, so the check holds for whatever default the
        // program starts with.
        boolean wBefore = pSetting.test(pSettings);
        assertEquals(wBefore, wItem.isSelected(), pOption);
        assertEquals(wBefore, wButton.isSelected(), pOption);

        // The menu click flips the setting and the toolbar button, and the button click then flips
        // both back, so each option ends as it began.
        click(wItem);
        assertEquals(!wBefore, pSetting.test(pSettings), pOption);
        assertEquals(!wBefore, wButton.isSelected(), pOption);

        click(wButton);
        assertEquals(wBefore, pSetting.test(pSettings), pOption);
        assertEquals(wBefore, wItem.isSelected(), pOption);
    }
}
