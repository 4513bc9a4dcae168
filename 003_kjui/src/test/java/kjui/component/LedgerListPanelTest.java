/*
 * Checks that a LedgerListPanel, built from matching lists of description labels and input fields,
 * gives neighbouring rows different backgrounds, by comparing the first two components of each
 * list after construction.
 */
package kjui.component;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

import kjui.util.ThemeHelper;

class LedgerListPanelTest {

    /** Under the kjui theme, neighbouring ledger rows get the even and the odd row color. */
    @Test
    void neighbouringRowsHaveDifferentColors() throws Exception {
        ThemeHelper.initializeTheme();
        UIManager.setLookAndFeel(new MetalLookAndFeel());
        List<JComponent> wDescriptions = List.of(new JLabel("Tempo"), new JLabel("Lowest note"));
        List<JComponent> wFields = List.of(new JTextField("70"), new JTextField("C3"));

        // Constructing the panel is enough here: the test keeps no reference to it and reads the
        // colors straight from the components it passed in.
        new LedgerListPanel(wDescriptions, wFields);

        assertNotEquals(wDescriptions.get(0).getBackground(), wDescriptions.get(1).getBackground());
        assertNotEquals(wFields.get(0).getBackground(), wFields.get(1).getBackground());
    }
}
