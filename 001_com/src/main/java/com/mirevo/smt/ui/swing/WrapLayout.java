/*
 * Sizes a FlowLayout container by wrapping its visible components into rows no wider than the
 * container. The preferred and minimum sizes then show the wrapped height instead of one long row.
 * Both size queries share layoutSize, which differs only in whether it measures preferred or
 * minimum child sizes. Placing the components is still left to FlowLayout.
 */
package com.mirevo.smt.ui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class WrapLayout extends FlowLayout {

    public WrapLayout(int pAlign, int pHgap, int pVgap) {
        super(pAlign, pHgap, pVgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container pTarget) {
        return layoutSize(pTarget, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container pTarget) {
        return layoutSize(pTarget, false);
    }

    private Dimension layoutSize(Container pTarget, boolean pPreferred) {
        synchronized (pTarget.getTreeLock()) {
            int wWidth = pTarget.getWidth();
            // A container that has not been laid out yet has width 0, so the parent's width is
            // used instead. If that is 0 too, the row limit becomes unbounded and everything is
            // measured as one row.
            if (wWidth == 0 && pTarget.getParent() != null) {
                wWidth = pTarget.getParent().getWidth();
            }
            Insets wInsets = pTarget.getInsets();
            // For example, a width of 300 with insets of 0 and an hgap of 5 leaves 290 for a row.
            int wMaxWidth = wWidth == 0 ? Integer.MAX_VALUE : wWidth - (wInsets.left + wInsets.right + getHgap() * 2);
            Dimension wSize = new Dimension(0, 0);
            int wRowWidth = 0;
            int wRowHeight = 0;

            // Break the rows where FlowLayout.layoutContainer breaks them.
            for (int i = 0; i < pTarget.getComponentCount(); i++) {
                Component wComponent = pTarget.getComponent(i);
                if (wComponent.isVisible()) {
                    Dimension wCs = pPreferred ? wComponent.getPreferredSize() : wComponent.getMinimumSize();
                    // The wRowWidth > 0 test puts a component wider than the row limit on a row of
                    // its own, rather than closing an empty row first.
                    if (wRowWidth > 0 && wRowWidth + wCs.width > wMaxWidth) {
                        wSize.width = Math.max(wSize.width, wRowWidth);
                        wSize.height += wRowHeight + getVgap();
                        wRowWidth = 0;
                        wRowHeight = 0;
                    }
                    if (wRowWidth > 0) {
                        wRowWidth += getHgap();
                    }
                    wRowWidth += wCs.width;
                    wRowHeight = Math.max(wRowHeight, wCs.height);
                }
            }
            wSize.width = Math.max(wSize.width, wRowWidth) + wInsets.left + wInsets.right + getHgap() * 2;
            wSize.height += wRowHeight + wInsets.top + wInsets.bottom + getVgap() * 2;
            return wSize;
        }
    }
}
