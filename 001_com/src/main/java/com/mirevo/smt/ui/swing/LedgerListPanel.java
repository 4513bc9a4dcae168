/*
 * Lays out pairs of description and field components as a two-column grid of rows with alternating
 * background colors. The rows sit in an inner container pinned to the top of this transparent
 * panel, so the grid keeps its preferred height instead of stretching. Each description cell gets
 * a right-hand divider line in the theme's border color.
 */
package com.mirevo.smt.ui.swing;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class LedgerListPanel extends JPanel {
    /**
     * Read once when the class loads, so the theme that defines these keys must be installed
     * before first use.
     */
    private static final Color EVEN_LEDGER_COLOR = UIManager.getColor("Ledger.even.color");
    private static final Color ODD_LEDGER_COLOR = UIManager.getColor("Ledger.odd.color");

    public LedgerListPanel(List<JComponent> pDescriptions, List<JComponent> pFields) {
        initialize(pDescriptions, pFields);
    }

    private void initialize(List<JComponent> pDescriptions, List<JComponent> pFields) {
        setLayout(new GridBagLayout());
        JPanel fixedHeightContainer = new JPanel();
        fixedHeightContainer.setLayout(new GridBagLayout());
        GridBagConstraints layoutConstraints = new GridBagConstraints();
        setOpaque(false);

        // Starts as null, so the first row takes the odd color when the theme defines it. Rows
        // then alternate by reference comparison, so rows 0, 1 and 2 get odd, even and odd.
        Color wLedgerColor = null;
        Border wFieldBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 0, 1, SMTOceanTheme.getInstance().getDefaultBorderColor()),BorderFactory.createEmptyBorder(0, 4, 0, 4));
        Border wValueBorder = BorderFactory.createEmptyBorder(1, 4, 1, 1);

        // Rows follow pDescriptions, so pFields must have at least as many entries or get(row)
        // throws.
        for (int row = 0; row < pDescriptions.size(); row++) {
            wLedgerColor = wLedgerColor == ODD_LEDGER_COLOR ? EVEN_LEDGER_COLOR : ODD_LEDGER_COLOR;

            JComponent wDescription = pDescriptions.get(row);
            wDescription.setBackground(wLedgerColor);
            wDescription.setBorder(wFieldBorder);
            wDescription.setOpaque(true);
            layoutConstraints.gridx = 0;
            layoutConstraints.gridy = row;
            layoutConstraints.fill = GridBagConstraints.BOTH;
            layoutConstraints.weightx = 0.0;
            layoutConstraints.weighty = 0.0;
            fixedHeightContainer.add(wDescription, layoutConstraints);

            JComponent wField = pFields.get(row);
            wField.setBackground(wLedgerColor);
            wField.setBorder(wValueBorder);
            wField.setOpaque(true);
            layoutConstraints.gridx = 1;
            layoutConstraints.gridy = row;
            layoutConstraints.fill = GridBagConstraints.BOTH;
            // Only the field column takes extra width, and the description column stays at its
            // preferred width.
            layoutConstraints.weightx = 1.0;
            layoutConstraints.weighty = 1.0;
            fixedHeightContainer.add(wField, layoutConstraints);
        }

        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 0;
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        layoutConstraints.weightx = 1.0;
        layoutConstraints.weighty = 1.0;
        layoutConstraints.anchor = GridBagConstraints.NORTH;
        add(fixedHeightContainer, layoutConstraints);
    }
}
