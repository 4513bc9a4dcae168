/*
 * Lays out a row of symbols left to right, each one starting where the previous one ends, and
 * draws them in that same order.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Symbol;

public class SymbolsView extends LayoutView {

	private SymbolView[] symbolViews;

	public SymbolsView(Symbol[] symbols) {
		symbolViews = new SymbolView[symbols.length];
		int i = 0;
		for (Symbol symbol : symbols)
			symbolViews[i++] = new SymbolView(symbol);
		parent(symbolViews);
	}

	@Override
	protected void layoutView(LayoutContext context) {
		// Bounds are rebuilt on every layout; widths 5 and 7 give x positions 0 and 5, so the
		// union spans 12.
		clearBounds();
		double x = 0;
		for (SymbolView s : symbolViews) {
			s.location(x, 0);
			addBounds(s);
			x += s.getWidth();
		}
	}

	@Override
	protected void renderView(RenderingContext context) {
		for (SymbolView s : symbolViews)
			s.render(context);
	}

}
