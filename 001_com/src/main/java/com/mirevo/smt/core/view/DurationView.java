/*
 * Abstract view for a duration model: it draws a main symbol chosen by the subclass and a row of
 * dot symbols derived from the model's length. Construction, and each LENGTH_CHANGED event,
 * resolve the symbol and rebuild the dots. Layout places the dots to the right of the symbol and
 * sets the bounds over both. Rendering sets one colour from a NoteState, worked out from the model
 * and the display settings, and then draws the symbol and every dot.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Duration;
import com.mirevo.smt.core.model.Event;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.NoteState;
import com.mirevo.smt.core.view.util.Symbol;

import java.util.Collection;

/**
 *  Class DurationView
 *
 * @param <M> 
 */
public abstract class DurationView<M extends Duration> extends ModelView<M>
{
	// == Static Constants ===================================================================================== //
	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
	private SymbolView symbolView;
	
	private SymbolView[] dots;
	
	// == Constructors ========================================================================================= //
    /**
     *  Creates a new DurationView instance.
     * 
     * @param pDuration
     */
	protected DurationView(M pDuration)
	{
        super(pDuration);
        
        init();
    }
	
	// == Getters ============================================================================================== //
    /**
     *  Method calculateDots
     * @return
     */
	protected int calculateDots()
	{
		// The dot count comes from the binary form of the length: the highest set bit is the base
		// value and each further contiguous set bit below it adds one dot.
		int wLength = getModel().getLength();
		
		// Powers of two have no dots; the test is also true for 0, since 0 & -1 is 0.
		if ((wLength & (wLength - 1)) == 0)
		{
			// Is a power of 2.
			//
			return 0;
		}
		
		// Bits are scanned from 128 down to 1. For 12 (binary 1100), 8 sets the flag and 4 adds
		// one dot, giving 1. For 14 (1110) the result is 2.
		int wMask = 128;
		int wDots = 0;
		
		boolean wFdf = false; // Found first dot flag ...
		
		do
		{
			if ((wMask & wLength) == wMask)
			{
				if (wFdf)
				{
					wDots++;
				}
				else
				{
					wFdf = true;
				}
				
				wLength -= wMask;
			}
			else if (wFdf && wLength > 0)
			{
				// A clear bit after the first set bit, while bits remain, is a gap. For 10 (1010)
				// the scan finds 8, then a clear 4 with 2 still left, and returns -1. initDots
				// treats that as no dots.
				return -1;
			}

			wMask >>= 1;
		}
		while (wMask > 0);
		
		return wDots;
	}
	
	/**
	 * @param pContext 
     * @return
     */
	protected NoteState getState(RenderingContext pContext)
	{
		if (!getModel().isActive())
		{
			// An inactive model with comparison 0 is shown as NOT_EQUAL before its length is
			// checked. An inactive model with length 0 gets LENGTH_NOT_SET. Any other inactive
			// model falls through to NORMAL.
			if (getModel().getComparison() == 0)
			{
				return NoteState.NOT_EQUAL;
			}
			else if (getModel().getLength() == 0)
			{
				return NoteState.LENGTH_NOT_SET;
			}
		}
		else if (pContext.settings.isShowNotePosition())
		{
			return NoteState.ACTIVE;
		}
		
		return NoteState.NORMAL;
	}

	/** 
	 * @return
	 */
	public SymbolView getSymbolView()
	{
		return symbolView;
	}
	
	// == Public Methods ======================================================================================= //
	// == Protected Methods ==================================================================================== //
	protected void init()
	{
		// init runs from the constructor, so a subclass's resolveSymbol executes before that
		// subclass's own fields are initialised and must not depend on them.
		symbolView = parent(new SymbolView(resolveSymbol()));
		
		initDots();
	}
	
	protected void initDots()
	{
		int wDots = calculateDots();
		
		// Reset first so that a length change which removes the dots drops the old array.
		dots = null;
		
		if (wDots > 0)
		{
			dots = new SymbolView[wDots];
			
			for (int i = 0; i < wDots; i++)
			{
				dots[i] = new SymbolView(Symbol.DOT);
			}
		}
	}
	
	/** 
	 * @param pContext 
	 */
	protected void layoutDots(LayoutContext pContext)
	{
		if (dots != null)
		{
			double wYo = 0;
			// Dot spacing is a third of the symbol width. With width 9 the first dot is at x 12
			// and the next at x 15.
			double wDs = symbolView.getWidth() / 3;
			double wDx = symbolView.getWidth() + wDs;
			
			for (SymbolView wDot : dots)
			{
				// Every dot uses y offset 0, on the symbol's baseline row.
				wDot.location(wDx, wYo);
				
				wDx += wDs;
			}
		}
	}
	
	/**
	 * @param pContext 
	 */
	@Override
	protected void layoutView(LayoutContext pContext)
	{
		clearBounds();
		
		layoutDots(pContext);
		
		addBounds(symbolView);
		// The array overload accepts null, so a duration without dots adds nothing.
		addBounds(dots);
	}
    
	/** 
	 * @return
	 */
    @Override
	protected Collection<? extends View> getChildren()
	{
        return ViewSupport.children(symbolView, dots);
	}
    
    /**
     * 
     * @return
     */
	protected abstract Symbol resolveSymbol();
    
    /**
     * @override
     */
    protected void modelEvent(Event pEvent)
    {
    	// Any model event marks the view dirty for redraw. Only a length change also marks layout,
    	// because it can change the symbol and the number of dots.
    	getStateHierarchy(ViewStateHierarchy.Type.DIRTY_VIEW).markAll();
    	
    	if (pEvent == Event.LENGTH_CHANGED)
    	{
    		symbolView.setSymbol(resolveSymbol());
    		initDots();

			getStateHierarchy(ViewStateHierarchy.Type.DIRTY_LAYOUT).markAll();
		}
    }
	
	/** 
     * @override
     */
	protected void renderView(RenderingContext pContext)
	{
    	// The colour is set once before the symbol, so the dots share it.
    	pContext.setColor(getState(pContext).getColor());
    	
    	symbolView.render(pContext);
    	
    	if (dots != null)
    	{
    		for (SymbolView wDot : dots)
    		{
    			wDot.render(pContext);
    		}
    	}
	}
	
	// == Private Methods ====================================================================================== //
}
