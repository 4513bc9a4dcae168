/*
 * Exercises the Sheet and Help menus of one program that is started once for the whole class, so
 * both tests share the main window and the application state. Menu items that open modal dialogs
 * are clicked with clickLater. The test then finds the dialog among the showing windows and acts
 * on it on the event thread. File saves and opens are awaited by polling the file or the sheet
 * resource.
 */
package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.await;
import static com.mirevo.smt.ProgramDriver.click;
import static com.mirevo.smt.ProgramDriver.clickLater;
import static com.mirevo.smt.ProgramDriver.field;
import static com.mirevo.smt.ProgramDriver.find;
import static com.mirevo.smt.ProgramDriver.mainDialog;
import static com.mirevo.smt.ProgramDriver.menuItem;
import static com.mirevo.smt.ProgramDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.config.resource.SheetFileResource;
import com.mirevo.smt.core.model.Sheet;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sheet > New, Save and Open (.smt files through the file chooser) and Help > About. */
class SheetMenuTest {

    @TempDir
    static File home;

    static SheetMusicTeacher application;

    @BeforeAll
    static void start() throws Exception {
        application = ProgramDriver.start(home);
    }

    @Test
    void newSheetIsSavedAndOpensAgainInTheShortList() throws Exception {
        Sheet wBefore = field(application, "original");
        // New opens no dialog, so its work is done when click returns and original already holds
        // another sheet.
        click(menuItem("menuItemSheetNew"));
        Sheet wSaved = field(application, "original");
        assertNotSame(wBefore, wSaved);
        // The renderer must show that very sheet object, not an equal copy.
        assertSame(wSaved, mainDialog().getSheetRenderer().getSheet());

        File wFile = new File(home, "saved.smt");

        chooseFile("menuItemSheetSave", wFile);
        // The chooser is approved from inside a posted task, so the write may not be done on
        // return; polling for a non-empty file waits for it.
        await(() -> wFile.length() > 0, "the sheet is saved");
        chooseFile("menuItemSheetOpen", wFile);
        // The open is detected by the resource becoming a SheetFileResource; the empty
        // invokeAndWait then lets the window catch up with the new sheet.
        await(() -> application.getSheetResource() instanceof SheetFileResource, "the sheet file is opened");
        EventQueue.invokeAndWait(() -> { });

        Sheet wOpened = field(application, "original");
        // The sheet read back from disk is a new object, so it is compared only by title and by
        // the element count of its first staff.
        assertNotSame(wSaved, wOpened);
        assertEquals(wSaved.getTitle(), wOpened.getTitle());
        assertEquals(wSaved.getStaff(0).getElements().size(), wOpened.getStaff(0).getElements().size());
        assertSame(wOpened, mainDialog().getSheetRenderer().getSheet());
        assertEquals(application.getSheetResource(), application.getRecentlyUsedSheetResourcesList().get(0));
        // The short list submenu must hold two items once the opened file has joined the recently
        // used list.
        assertEquals(2, ((JMenu) menuItem("menuGeneratorShortList")).getItemCount());
        assertFalse(menuItem("menuItemSheetNew").isEnabled());
    }

    @Test
    void aboutShowsTheVersion() throws Exception {
        clickLater(menuItem("menuItemHelpAbout"));
        // The About box is taken as the first showing JDialog, so no other dialog may be open at
        // this point.
        JDialog wDialog = window(JDialog.class);
        String wMessage = (String) find(wDialog, JOptionPane.class, null).getMessage();
        // The dialog is disposed before the asserts, so a failing assert does not leave a modal
        // dialog standing.
        EventQueue.invokeAndWait(wDialog::dispose);

        // Under `verify` the program runs from its jar, whose manifest holds the version.
        assertNotNull(application.getVersion());
        assertTrue(wMessage.contains("Sheet Music Teacher v" + application.getVersion()), wMessage);
    }

    private static void chooseFile(String pMenuItem, File pFile) throws Exception {
        clickLater(menuItem(pMenuItem));
        // The chooser's dialog is the showing JDialog here; setSelectedFile followed by
        // approveSelection acts as if the user picked pFile and pressed the approve button.
        JFileChooser wChooser = find(window(JDialog.class), JFileChooser.class, null);
        EventQueue.invokeAndWait(() -> {
            wChooser.setSelectedFile(pFile);
            wChooser.approveSelection();
        });
    }
}
