/*
 * Base for a column of element views at a numbered position, holding one slot per index where
 * slots may be null. The list is exposed as the view's children, rendered in order skipping nulls,
 * and searched on mouse events. clone builds a deep copy by cloning every element view into a new
 * list. Subclasses supply layout and say whether the column is stateful.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.RenderingContext;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 *  Class ColumnView
 *
 */
public abstract class ColumnView<T extends ElementView<?>> extends LayoutView
{
	// == Static Constants ===================================================================================== //
	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
	protected short position;
	
	protected List<T> views;
	
	// == Constructors ========================================================================================= //
    /**
     *  Creates a new ColumnView instance.
     * @param pViews
     * @param pPosition
     */
	protected ColumnView(T[] pViews, short pPosition)
    {
        position = pPosition;
        // Arrays.asList returns a fixed-size list backed by the given array: add or remove throws,
        // and later writes to the array show through the list.
        views = parent(Arrays.asList(pViews));
    }
	
	// == Getters ============================================================================================== //
	/** 
	 * @param pOffset
	 */
	protected void adjustPosition(int pOffset)
	{
        // The compound assignment narrows back to short, so a result past 32767 wraps to a
        // negative position.
        position += pOffset;
	}

	/**
	 * @override
	 * @return
	 */
	@SuppressWarnings({"unchecked"})
	protected ColumnView<?> clone()
	{
		try
		{
			ColumnView<T> wCv = (ColumnView<T>)super.clone();
			
			// A fresh ArrayList replaces the shared, array-backed list so the copy and the
			// original no longer share slots. Null slots are kept so indexes still match staff
			// numbers.
			wCv.views = new ArrayList<T>(views.size());
			
			for (T view : views)
			{
				wCv.views.add(view == null ? null : (T)view.clone());
			}
			
			return wCv;
		}
		catch (CloneNotSupportedException pEx)
		{
		}
		
		// null comes back only when the superclass clone throws.
		return null;
	}
	
	/** 
	 * @return
	 */
    @Override
    public Collection<? extends View> getChildren()
    {
        return views;
    }

	/** 
	 * @return
	 */
	public short getPosition()
	{
		return position;
	}

    /**
     *  Method isStateful
     * @return
     */
	public abstract boolean isStateful();

    /**
     *  Method getViews
     * @return
     */
	public List<T> getViews()
	{
		return views;
	}
	
	// == Public Methods ======================================================================================= //
	// == Protected Methods ==================================================================================== //
	/**
	 * @param pME 
	 */
	protected void react(MouseEvent pME)
	{	
		for (T view : views)
		{
			// Every non-null view that contains the point reacts, not just the first, so
			// overlapping views all receive the event.
			if (view != null && view.contains(pME.getPoint()))
			{
				view.react(pME);
			}
		}
	}
	
	/**
	 * @param pContext 
	 * @override
	 */
    @Override
    protected void renderView(RenderingContext pContext)
    {
    	for(T view : views)
    	{
    		if (view != null)
    		{
            	view.render(pContext);
    		}
    	}
    }
	
	// == Private Methods ====================================================================================== //
}
