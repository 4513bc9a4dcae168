/*
 * Builds a two-column ledger: description components stack in a west grid and value components in
 * a center grid, with rows striped alternately in the theme's odd and even colors. The constructor
 * styles and adds every given component, then pins both grids' preferred sizes. recalculateSize
 * redoes that pinning after contents change, and setSize always keeps the preferred height so that
 * only the width follows the parent.
 */
package kjui.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import kjui.util.ThemeHelper;

public class LedgerListPanel extends JPanel {
    private static final Color EVEN_LEDGER_COLOR = ThemeHelper.getLedgerEvenColor();

    private static final Color ODD_LEDGER_COLOR = ThemeHelper.getLedgerOddColor();

    private JPanel fields;

    private JPanel values;

    public LedgerListPanel(List<JComponent> pDescriptions, List<JComponent> pFields) {
        super();
        initialize(pDescriptions, pFields);
    }

    private void initialize(List<JComponent> pDescriptions, List<JComponent> pFields) {
        setLayout(new BorderLayout(0, 0));
        setOpaque(false);

        // Each grid is one column with one row per component, and GridLayout gives every row the
        // height of the tallest cell.
        JPanel wFields = new JPanel(new GridLayout(pDescriptions.size(), 1));
        JPanel wValues = new JPanel(new GridLayout(pFields.size(), 1, 0, 0));

        // Starting from null makes the first row odd-colored, because null never equals
        // ODD_LEDGER_COLOR. Rows then alternate odd, even, odd, comparing by reference against the
        // two static colors.
        Color wLedgerColor = null;
        // Descriptions get a one-pixel divider line on their right plus 4 px padding on each side,
        // and values get 1/4/1/1 padding; each border object is shared by all rows of its column.
        Border wFieldBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 0, 1, ThemeHelper.getMatteBorderColor()),
                BorderFactory.createEmptyBorder(0, 4, 0, 4));
        Border wValueBorder = BorderFactory.createEmptyBorder(1, 4, 1, 1);

        for (JComponent wDescription : pDescriptions) {
            wLedgerColor = wLedgerColor == ODD_LEDGER_COLOR ? EVEN_LEDGER_COLOR : ODD_LEDGER_COLOR;
            wDescription.setBackground(wLedgerColor);
            wDescription.setOpaque(true);
            wDescription.setBorder(wFieldBorder);
            wFields.add(wDescription);
        }
        // Resetting here makes the value rows restart at the odd color, so each one matches its
        // description row.
        wLedgerColor = null;
        for (JComponent wField : pFields) {
            wLedgerColor = wLedgerColor == ODD_LEDGER_COLOR ? EVEN_LEDGER_COLOR : ODD_LEDGER_COLOR;
            wField.setBackground(wLedgerColor);
            wField.setBorder(wValueBorder);
            wField.setOpaque(true);
            wValues.add(wField);
        }

        // Both fields must be assigned before recalculateSize, which reads them.
        fields = wFields;
        values = wValues;
        recalculateSize();

        add(wFields, BorderLayout.WEST);
        add(wValues);
    }

    /**
     * Clearing the size with null first makes getPreferredSize compute it from the layout instead
     * of returning the old fixed value. The fresh value is then pinned until the next call.
     */
    public void recalculateSize() {
        fields.setPreferredSize(null);
        values.setPreferredSize(null);
        fields.setPreferredSize(fields.getPreferredSize());
        values.setPreferredSize(values.getPreferredSize());
    }

    /**
     * Any requested height is replaced by the panel's preferred height, while the width passes
     * through unchanged.
     */
    @Override
    public void setSize(int pWidth, int pHeight) {
        super.setSize(pWidth, getPreferredSize().height);
    }
}
