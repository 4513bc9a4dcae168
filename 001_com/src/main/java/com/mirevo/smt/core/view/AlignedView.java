/*
 * Wraps one child view and places it inside its own bounds according to a horizontal and a
 * vertical alignment, which default to CENTER and MIDDLE. During layout, the child is laid out
 * first when it is a LayoutView. This view then grows its width and height to at least the child's
 * size and sets the child's x and y offset from the two alignments. Rendering only draws the
 * child.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;

/**
 * Class AlignedView
 *
 * @param <V> 
 */
public class AlignedView<V extends View> extends LayoutView
{
	// == Static Constants ===================================================================================== //
	public enum HorizontalAlignment
	{
		LEFT, CENTER, RIGHT
	}
	
	public enum VerticalAlignment
	{
		TOP, MIDDLE, BOTTOM
	}
	
	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
	private HorizontalAlignment horizontalAlignment;
	
	private V view;

	private VerticalAlignment verticalAlignment;

	// == Constructors ========================================================================================= //
    /**
     * Creates a new AlignedView instance.
     * 
     * 
     * @param pView
     */
	public AlignedView(V pView)
	{
		this(pView, VerticalAlignment.MIDDLE, HorizontalAlignment.CENTER);
	}

    /**
     * Creates a new AlignedView instance.
     * 
     * 
     * @param pView
     * @param pHorizontalAlignment
     */
	public AlignedView(V pView, HorizontalAlignment pHorizontalAlignment)
	{
		this(pView, VerticalAlignment.MIDDLE, pHorizontalAlignment);
	}
	
    /**
     * Creates a new AlignedView instance.
     * 
     * @param pVerticalAlignment
     * @param pHorizontalAlignment
     * @param pView
     */
	public AlignedView(V pView, VerticalAlignment pVerticalAlignment, HorizontalAlignment pHorizontalAlignment)
    {
		// The child is passed through parent() and its return value is the view kept for layout
		// and rendering.
		view = parent(pView);
		verticalAlignment = pVerticalAlignment;
		horizontalAlignment = pHorizontalAlignment;
    }

	// == Getters ============================================================================================== //
    /**
     * 
     * @return
     */
	public HorizontalAlignment getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

    /**
     * 
     * @return
     */
	public VerticalAlignment getVerticalAlignment()
	{
		return verticalAlignment;
	}

	// == Public Methods ======================================================================================= //
	// == Protected Methods ==================================================================================== //
	/** 
     * @override
	 * @param pContext
	 */
	protected void layoutView(LayoutContext pContext)
	{
		if (view instanceof LayoutView)
		{
			// Layout sub-view ...
			//
			((LayoutView)view).layout(pContext);
		}
		
		// Size only ever grows here: this view never clears its bounds, so a larger size from an
		// earlier layout is kept. It also means the child always fits, so the offsets below are
		// never negative.
		if (getWidth() < view.getWidth())
		{
			setWidth(view.getWidth());
		}
		
		if (getHeight() < view.getHeight())
		{
			setHeight(view.getHeight());
		}
		
		if (horizontalAlignment == HorizontalAlignment.LEFT)
		{
			view.setX(0);
		}
		else if (horizontalAlignment == HorizontalAlignment.RIGHT)
		{
			// RIGHT puts the child flush with the right edge, e.g. width 10 and child width 4 give
			// x = 6.
			view.setX(getWidth() - view.getWidth());
		}
		else
		{
			// CENTER splits the free space evenly, e.g. (10 - 4) / 2 = 3; floating division keeps
			// half units for odd gaps.
			view.setX((getWidth() - view.getWidth()) / 2.0);
		}

		if (verticalAlignment == VerticalAlignment.TOP)
		{
			view.setY(0);
		}
		else if (verticalAlignment == VerticalAlignment.BOTTOM)
		{
			view.setY(getHeight() - view.getHeight());
		}
		else
		{
			// MIDDLE works like CENTER on the vertical axis, e.g. height 8 and child height 5 give
			// y = 1.5.
			view.setY((getHeight() - view.getHeight()) / 2.0);
		}
	}
	
	/** 
     * @override
	 * @param pContext
	 */
	protected void renderView(RenderingContext pContext)
	{
		// Nothing is drawn for the wrapper itself; the child's own x and y, set in layout, place
		// it.
		view.render(pContext);
	}
}
