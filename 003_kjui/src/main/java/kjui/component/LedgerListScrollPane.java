/*
 * Shows a LedgerListPanel over a transparent viewport and background. Subclasses supply rows
 * through setDescriptionsAndFields, which builds a new panel each time, and recalculateSize
 * forwards to the current panel.
 */
package kjui.component;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class LedgerListScrollPane extends JScrollPane {
    private LedgerListPanel ledgerListPanel;

    public LedgerListScrollPane() {
        super();
        initialize();
    }

    protected void initialize() {
        getViewport().setOpaque(false);
        setOpaque(false);
    }

    public void recalculateSize() {
        // Needs setDescriptionsAndFields to have run first, since the panel field starts null.
        ledgerListPanel.recalculateSize();
    }

    protected void setDescriptionsAndFields(List<JComponent> pDescriptions, List<JComponent> pFields) {
        if (ledgerListPanel != null) {
            ledgerListPanel.removeAll();
        }
        ledgerListPanel = new LedgerListPanel(pDescriptions, pFields);
        setViewportView(ledgerListPanel);
    }
}
