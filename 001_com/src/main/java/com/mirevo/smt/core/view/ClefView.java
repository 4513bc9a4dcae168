/*
 * Draws a single clef symbol for a clef state, with the glyph chosen from the state when the view
 * is created. Layout moves the symbol to the y of the staff's middle line and sets the bounds to
 * it. track registers the owning state column with the staff view as its clef, which
 * KeySignatureView later reads back through getClef to choose octaves. The order value is 0,
 * against KeySignatureView's 1.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Clef;
import com.mirevo.smt.core.view.context.Context;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Symbol;

/**
 * Class ClefView
 *
 */
public class ClefView extends StateView<Clef>
{
	// == Static Constants ===================================================================================== //
	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
	private SymbolView symbolView;

	// == Constructors ========================================================================================= //
    /**
     * Creates a new ClefView instance.
     * 
     * @param pClef 
     */
	public ClefView(Clef pClef)
    {
        super(pClef);
        
        // getState() is read here, after the superclass constructor has stored the clef.
        symbolView = parent(new SymbolView(Symbol.getClef(getState())));
    }
    
	// == Getters ============================================================================================== //
	/** 
	 * @return
	 */
    public int getOrder()
    {
        return 0;
    }
    
	// == Public Methods ======================================================================================= //
	// == Protected Methods ==================================================================================== //
    /**
	 * @param pContext
	 * @override
	 */
    @Override
    protected void layoutView(LayoutContext pContext)
    {
    	// Bounds are cleared first so repeated layouts do not keep growing the rectangle.
    	clearBounds();
    	
    	// Only y is set; the symbol's x is left where it is, so the clef sits at the left of this
    	// view.
    	symbolView.setY(pContext.staffView.getPosition(StaffView.MIDDLE_STAFF_LINE));
    	
    	addBounds(symbolView);
    }

    /**
     * @override
     */
    @Override
    protected void renderView(RenderingContext context)
    {
    	symbolView.render(context);
    }
    
    /**
     * @override
     */
    @Override
    protected void track(StateColumnView<?> pStateColumnView, Context pContext)
    {
        // The whole column, not this view, is handed to the staff view.
        pContext.staffView.setClef(pStateColumnView);
    }
}
