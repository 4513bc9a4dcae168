/*
 * Abstract base for views of a beat model. Subclasses must report an alignment offset. The default
 * layout gives the beat zero width and the full height of the context's staff view, so subclasses
 * that call it first start from a tall, empty box.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Beat;
import com.mirevo.smt.core.view.context.LayoutContext;

/**
 *  Class BeatView
 *
 * @param <MT> 
 */
public abstract class BeatView<MT extends Beat> extends ModelView<MT>
{
	// == Static Constants ===================================================================================== //
	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
	// == Constructors ========================================================================================= //
    /**
     *  Creates a new BeatView instance.
     * 
     * @param pBeat
     */
	public BeatView(MT pBeat)
    {
		super(pBeat);
    }
    
	// == Getters ============================================================================================== //
	/** 
	 * @return
	 */
	public abstract double getAlignmentOffset();
    
	// == Public Methods ======================================================================================= //
	// == Protected Methods ==================================================================================== //
    /**
	 * @param pContext
     * @override
     */
    @Override
    protected void layoutView(LayoutContext pContext)
    {
    	// The width stays 0 unless a subclass adds further bounds after calling this. The height
    	// depends on pContext.staffView already being set.
    	setSize(0, pContext.staffView.getHeight());
    }
}
