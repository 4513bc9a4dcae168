/*
 * A transparent scroll pane without a horizontal scroll bar that shows a LedgerListPanel and
 * rebuilds it whenever new descriptions and fields are supplied.
 */
package com.mirevo.smt.ui.swing;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class LedgerListScrollPane extends JScrollPane {
    private LedgerListPanel ledgerListPanel;

    public LedgerListScrollPane() {
        initialize();
    }

    protected void initialize() {
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        getViewport().setOpaque(false);
        setOpaque(false);
    }

    protected void setDescriptionsAndFields(List<JComponent> pDescriptions, List<JComponent> pFields) {
        // The previous panel is emptied and dropped, because each call builds a new panel rather
        // than updating its rows.
        if (ledgerListPanel != null) {
            ledgerListPanel.removeAll();
        }
        ledgerListPanel = new LedgerListPanel(pDescriptions, pFields);
        setViewportView(ledgerListPanel);
    }

}
