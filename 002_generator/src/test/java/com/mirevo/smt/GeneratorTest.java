/*
 * Walks the generator menus of a running program. It picks Scales in the library dialog, switches
 * between the two short-list entries from the menu and from the toolbar combo box with each
 * following the other, and regenerates the sheet from the properties dialog with a new tempo.
 */
package com.mirevo.smt;

import static com.mirevo.smt.ProgramDriver.click;
import static com.mirevo.smt.ProgramDriver.clickLater;
import static com.mirevo.smt.ProgramDriver.field;
import static com.mirevo.smt.ProgramDriver.find;
import static com.mirevo.smt.ProgramDriver.mainDialog;
import static com.mirevo.smt.ProgramDriver.menuItem;
import static com.mirevo.smt.ProgramDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.config.library.Plugin;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.model.Tempo;
import com.mirevo.smt.ui.SheetGeneratorLibraryDialog;
import com.mirevo.smt.ui.SheetGeneratorPropertiesDialog;
import com.mirevo.smt.ui.swing.PropertiesPanel;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Generator > Library, the short list (menu and toolbar combo) and Properties with Generate. */
class GeneratorTest {

    @TempDir
    static File home;

    @Test
    void libraryPicksAGeneratorTheShortListSwitchesAndPropertiesGenerate() throws Exception {
        SheetMusicTeacher wApplication = ProgramDriver.start(home);
        // The resource the program starts with, which becomes the second short-list entry once
        // Scales is chosen.
        String wDefault = wApplication.getSheetResource().toString();

        clickLater(menuItem("menuItemGeneratorLibrary"));
        SheetGeneratorLibraryDialog wLibrary = window(SheetGeneratorLibraryDialog.class);
        JTree wTree = find(wLibrary, JTree.class, null);
        EventQueue.invokeAndWait(() -> {
            // The root's first child holds one node per plugin; the loop selects the one named
            // Scales.
            DefaultMutableTreeNode wLibraryNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) wTree.getModel().getRoot()).getChildAt(0);
            for (int i = 0; i < wLibraryNode.getChildCount(); i++) {
                DefaultMutableTreeNode wNode = (DefaultMutableTreeNode) wLibraryNode.getChildAt(i);
                if (((Plugin) wNode.getUserObject()).getName().equals("Scales")) {
                    wTree.setSelectionPath(new TreePath(wNode.getPath()));
                }
            }
        });
        click(find(wLibrary, AbstractButton.class, "buttonSelect"));

        assertEquals("Scales", wApplication.getSheetResource().toString());
        // Choosing the generator also produces a sheet right away, titled Scales.
        assertEquals("Scales", ((Sheet) field(wApplication, "original")).getTitle());
        JMenu wShortList = (JMenu) menuItem("menuGeneratorShortList");
        JComboBox<?> wCombo = find(mainDialog(), JComboBox.class, "toolbarComboBoxGeneratorShortList");
        assertEquals(2, wShortList.getItemCount());
        assertEquals(2, wCombo.getItemCount());
        assertEquals(wApplication.getSheetResource(), wCombo.getSelectedItem());

        // Item 1 is the starting resource; choosing it brings that resource back, and the combo
        // box selection follows.
        click(wShortList.getItem(1));
        assertEquals(wDefault, wApplication.getSheetResource().toString());
        assertEquals(wApplication.getSheetResource(), wCombo.getSelectedItem());
        EventQueue.invokeAndWait(() -> wCombo.setSelectedIndex(1));
        assertEquals("Scales", wApplication.getSheetResource().toString());
        // Once the combo box switches back to Scales, it is item 0 again, so the latest choice
        // heads the list and item 1 once more holds the starting resource.
        assertEquals("Scales", wShortList.getItem(0).getText());
        click(wShortList.getItem(1));
        assertEquals(wDefault, wApplication.getSheetResource().toString());

        click(menuItem("menuItemGeneratorProperties"));
        SheetGeneratorPropertiesDialog wProperties = window(SheetGeneratorPropertiesDialog.class);
        // The first free-text editor's field takes 123, which the generated sheet must then carry
        // as a Tempo on staff 0.
        JTextField wTempo = find(find(wProperties, PropertiesPanel.FreeTextPropertyEditor.class, null), JTextField.class, null);
        EventQueue.invokeAndWait(() -> wTempo.setText("123"));
        click(find(wProperties, AbstractButton.class, "buttonGenerate"));

        Sheet wSheet = field(wApplication, "original");
        assertTrue(wSheet.getStaff(0).getElements().stream().anyMatch(e -> e instanceof Tempo && ((Tempo) e).getValue() == 123));
        // The renderer must show the sheet now held in original, not the one before Generate.
        assertEquals(wSheet, mainDialog().getSheetRenderer().getSheet());
    }
}
