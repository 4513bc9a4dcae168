/*
 * Wraps one Symbol as a view whose width, height and bounds come straight from that symbol; its
 * own state is only its location, and View.render translates to that location before the symbol is
 * drawn at the local origin.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Symbol;

import java.awt.geom.Rectangle2D;

/**
 * <p>
 * Symbol view retains a single symbol to be rendered on a sheet music
 * view.
 * </p>
 * 
 */
public class SymbolView extends View {
	
    private Symbol symbol;
    
    protected SymbolView(Symbol symbol) {
        setSymbol(symbol);
    }
    
    protected SymbolView(Symbol symbol, double x, double y) {
        setSymbol(symbol);
        location(x, y);
    }
    
    @Override
    public Rectangle2D getBounds() {
        // Uses the symbol's own offsets, so the bounds may start left of or above the view's
        // location rather than at (0, 0).
        return new Rectangle2D.Double(symbol.getXOffset(), symbol.getYOffset(),
                                      symbol.getWidth(), symbol.getHeight());
    }

    @Override
    public double getHeight() {
        return symbol.getHeight();
    }

    @Override
    public double getWidth() {
        return symbol.getWidth();
    }
    
    public Symbol getSymbol() {
        return symbol;
    }
    
    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }
    
    @Override
    protected void renderView(RenderingContext context) {
        // Drawn at (0, 0) because View.render has already translated the graphics to this view's
        // location.
        symbol.render(context.graphics, 0, 0);
    }
    
    @Override
    public String toString() {
        return getSymbol() + " " + super.toString();
    }
    
}
