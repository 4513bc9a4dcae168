/*
 * Shows a tempo change as the tempo symbol followed by its value as text. It is a floating state,
 * so it replaces a preceding tempo rather than being repeated on later views.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Tempo;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Symbol;

public class TempoView extends StateView<Tempo> {

    private TextView text;
    
	private static final float TEXT_SIZE = 0.015f;
	
	public TempoView(Tempo state) {
	    super(state);
	    text = parent(new TextView.Builder().text(state.getValue()).size(TEXT_SIZE).build());
	}

    public int getOrder() {
        // Matches Tempo's index in StateView's state order.
        return 3;
    }

    @Override
    public boolean isFloating() {
    	return true;
    }
    
    @Override
	protected void layoutView(LayoutContext context) {
	    clearBounds();
	    // The text starts right after the symbol, and the bounds cover both of them.
	    text.location(Symbol.TEMPO.getWidth(), 0);
	    text.layout(context);
	    addBounds(Symbol.TEMPO);
	    addBounds(text);
	}

    @Override
	public void renderView(RenderingContext context) {
      Symbol.TEMPO.render(context.graphics);
      text.render(context);
    }
    
}
