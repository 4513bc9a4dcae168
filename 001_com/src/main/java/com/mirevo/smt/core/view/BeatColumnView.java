/*
 * Holds one beat view per staff slot in a column, where a null slot means that staff has no beat
 * there. Layout walks the slots in order and sets the context's staff index before laying out each
 * beat. It places the beat at x 0 and at that staff's vertical position from the context's staff
 * view, then widens the column bounds to cover it. getMinimumLength reports the smallest model
 * minimum length among the non-null beats.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.LayoutContext;

/**
 *  Class BeatColumnView
 *
 */
public class BeatColumnView extends ColumnView<BeatView<?>>
{
	// == Static Constants ===================================================================================== //
	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
	// == Constructors ========================================================================================= //
    /**
     *  Creates a new BeatColumnView instance.
     * @param pViews
     * @param pPosition
     */
	public BeatColumnView (BeatView<?>[] pViews, short pPosition)
	{
        super(pViews, pPosition);
	}

	// == Getters ============================================================================================== //
    /**
     *  Method getMinimumLength
     * @return
     */
	public int getMinimumLength()
	{
		// Starting at Integer.MAX_VALUE means a column whose slots are all null returns MAX_VALUE.
		// With beats of minimum length 8 and 4 the result is 4.
		int wMl = Integer.MAX_VALUE;
		
		for (BeatView<?> wBv : getViews())
		{
			if (wBv != null)
			{
				int wBl = wBv.getModel().getMinimumLength();
				
				if (wBl < wMl)
				{
					wMl = wBl;
				}
			}
		}
		
		return wMl;
	}

	// == Public Methods ======================================================================================= //
	// == Protected Methods ==================================================================================== //
    /**
     *  @override
     * @return
     */
	@Override
    public boolean isStateful()
    {
        // Beat columns are never stateful, unlike the columns that carry clefs and key signatures.
        return false;
    }

	/** 
     * @override
	 * @param pContext
	 */
	protected void layoutView(LayoutContext pContext)
	{
		clearBounds();

		// i counts every slot, nulls included, so the index stays equal to the staff number; if
		// slot 2 is null, slot 3 is still placed at staff 3.
		int i = 0;
		
		for(BeatView<?> beatView : views)
		{		    
			if (beatView != null)
			{
				// Set before the beat's layout so that any layout code reading pContext.staff sees
				// this beat's staff. Afterwards it is left at the last non-null slot's index.
				pContext.staff = i;

				beatView.layout(pContext);

				beatView.x = 0;
				// x and y are assigned after the beat's own layout, so they override any position
				// the beat set for itself.
				beatView.y = pContext.staffView.getStaffPosition(i);
				
				addBounds(beatView);
			}

			i++;
		}
	}
	
	// == Private Methods ====================================================================================== //
}
