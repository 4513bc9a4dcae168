/*
 * Checks that practice results are stored per sheet under the user folder and listed by the
 * statistics dialog, both in the running program and after a new start in the same home. Two
 * one-note sheets are practised, and the test waits until .smt/statistics holds two files.
 * statistics() then reads the session list of each combo box entry into strings of the form
 * "asset: assets".
 */
package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.await;
import static com.mirevo.smt.ProgramDriver.click;
import static com.mirevo.smt.ProgramDriver.find;
import static com.mirevo.smt.ProgramDriver.mainDialog;
import static com.mirevo.smt.ProgramDriver.menuItem;
import static com.mirevo.smt.ProgramDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.statistics.Results;
import com.mirevo.smt.ui.StatisticsDialog;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatisticsTest {

    @TempDir
    static File home;

    @Test
    void statisticsShowTheSessionsOfEachSheetAlsoAfterARestart() throws Exception {
        SheetMusicTeacher wApplication = ProgramDriver.start(home);
        // The sheets are practised in reverse name order while the expected list is alphabetical,
        // so the assert also checks the order in which the dialog lists assets.
        for (String wName : new String[] { "second.smt", "first.smt" }) {
            PracticeTest.openSheet(wApplication, new File(home, wName), new Note('C', 4, 32));
            PracticeTest.practise();
        }
        // The results are written apart from the test's own thread, so the folder is polled until
        // it holds two entries.
        await(() -> new File(home, ".smt/statistics").list().length == 2, "two results written");
        List<String> wExpected = List.of("first.smt: first.smt", "second.smt: second.smt");
        assertEquals(wExpected, statistics());

        // The main window is closed and the program started again in the same home, so the second
        // read shows what a new program finds in .smt.
        EventQueue.invokeAndWait(mainDialog()::dispose);
        ProgramDriver.start(home);
        assertEquals(wExpected, statistics());
    }

    /** Opens Practice > Statistics and reads, for each asset of the combo box, the assets of the sessions listed. */
    private static List<String> statistics() throws Exception {
        // This is a plain click, so opening this dialog must hand control back to the event queue,
        // or invokeAndWait would not return.
        click(menuItem("menuItemStatistics"));
        StatisticsDialog wDialog = window(StatisticsDialog.class);
        JComboBox<?> wAssets = find(wDialog, JComboBox.class, "comboBoxAssets");
        JList<?> wSessions = find(wDialog, JList.class, null);
        List<String> wShown = new ArrayList<>();
        // Selecting and reading happen in one event-thread task, so each session list is read
        // right after its selection changes it.
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < wAssets.getItemCount(); i++) {
                wAssets.setSelectedIndex(i);
                String wSessionAssets = "";
                for (int j = 0; j < wSessions.getModel().getSize(); j++) {
                    // Each list element is a Results, and its asset is the name of the sheet file
                    // that was practised.
                    wSessionAssets += " " + ((Results) wSessions.getModel().getElementAt(j)).getAsset();
                }
                wShown.add(wAssets.getSelectedItem() + ":" + wSessionAssets);
            }
            // The dialog is hidden, so that window() in a later call does not find this one still
            // showing.
            wDialog.setVisible(false);
        });
        return wShown;
    }
}
