/*
 * Draws the flags on a note stem: one full flag followed by flagCount - 1 extra flags. Each extra
 * flag overlaps the previous one and adds only a third of the secondary flag glyph's height. up
 * selects the glyphs and the direction in which the extras stack. getWidth and getHeight are
 * computed from the symbols instead of the bounds. layoutView sets bounds whose top depends on
 * direction and flag count. createInstance turns a note length into a flag count, returning null
 * when no flag is needed.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Symbol;

import java.awt.Color;

/**
 * Class FlagView
 *
 */
public class FlagView extends LayoutView
{
	// == Static Constants ===================================================================================== //
	private static final double FRACTION = 0.3333333;

	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
	private byte flagCount;
	
	private boolean up;
	
	// == Constructors ========================================================================================= //
    /**
     * Creates a new FlagView instance.
     * 
     * 
     * @param pFlagCount
     * @param pUp 
     */
	public FlagView(byte pFlagCount, boolean pUp)
    {
		flagCount = pFlagCount;
		up = pUp;
    }

	// == Getters ============================================================================================== //
	/** 
	 * @override
	 * @return
	 */
	public double getHeight()
	{
		if (flagCount == 0)
		{
			return 0;
		}
		
		// For three flags with primary height H and secondary height S, the height is H + S *
		// 0.3333333 * 2.
		return Symbol.getFlag(up, false).getHeight() + (Symbol.getFlag(up, true).getHeight() * FRACTION * (flagCount - 1));
	}
	
	/** 
	 * @override
	 * @return
	 */
	public double getWidth()
	{
		if (flagCount == 0)
		{
			return 0;
		}

		return Symbol.getFlag(up, false).getWidth();
	}	
	
	// == Public Methods ======================================================================================= //
	// == Protected Methods ==================================================================================== //
	/** 
	 * @param context 
	 * @override
	 */
	protected void layoutView(LayoutContext context)
	{
		if (flagCount == 0)
		{
			setBounds(0, 0, 0, 0);
		}
		else
		{
			double lf = Symbol.getFlag(up, false).getHeight();
			double of = Symbol.getFlag(up, true).getHeight() * FRACTION;
			
			double h = Symbol.getFlag(up, false).getHeight() + (of * (flagCount - 1));
			// Pointing up, the box starts at the origin; pointing down, it ends there.
			double yo = up ? 0 : -h;
			
			if (flagCount > 1)
			{
				// With of as the overlap, up with 3 flags gives yo = -(H + 2of) + of + H = -of,
				// matching the topmost extra flag drawn at -of in renderView. With 2 flags the
				// result is 0.
				yo += up ? -h + (of + lf) : h - (of + lf);
			}
			
			setBounds(0, yo, Symbol.getFlag(up, false).getWidth(), h);
		}
	}
    
    /**
     * @param context 
     * @override
     */
    protected void renderView(RenderingContext context)
    {
		Symbol wSf = Symbol.getFlag(up, true);
		double of = wSf.getHeight() * FRACTION;

		double yo = 0;
		
		if (up)
		{
			if (flagCount > 1)
			{
				// With more than one flag pointing up, the primary flag drops one overlap and each
				// extra climbs by one. For 3 flags the draws are at of, 0 and -of.
				yo += of;
			}

			Symbol.getFlag(up, false).render(context.graphics, 0, yo);

			for (int i = 0; i < flagCount - 1; i++)
			{
				yo -= of;

				wSf.render(context.graphics, 0, yo);
			}
		}
		else
		{
			if (flagCount > 1)
			{
				// Pointing down mirrors this: the primary flag sits at -of and the extras step
				// down to 0, of, and so on.
				yo -= of;
			}

			Symbol.getFlag(up, false).render(context.graphics, 0, yo);

			for (int i = 0; i < flagCount - 1; i++)
			{
				yo += of;

				wSf.render(context.graphics, 0, yo);
			}
		}
    }
	
	// == Private Methods ====================================================================================== //
	/** 
	 * @override
	 * @return
	 */
	@Override
	protected Color getBoundsColor()
	{
		return Color.GREEN;
	}
	
	// == Static Methods ======================================================================================= //
	/**
     * Method createInstance
     * 
     * 
	 * @param pLength
	 * @param pUp
	 * @return
	 */
	public static final FlagView createInstance(int pLength, boolean pUp)
	{
		int wFc = 0;
		
		// The thresholds 16, 8, 4, 2 and 1 are counted while the length is at most the threshold,
		// stopping at the first one it exceeds. Length 4 passes 16, 8 and 4, then stops at 2,
		// giving 3 flags. Length 17 or more gives 0, and 0 or below gives 5.
		for (int wFlt = 16; wFlt > 0 && pLength <= wFlt; wFlt >>= 1)
		{
			wFc++;
		}
		
		// The count is at most 5, so the byte cast cannot overflow.
		return wFc > 0 ? new FlagView((byte)wFc, pUp) : null;
	}
}
