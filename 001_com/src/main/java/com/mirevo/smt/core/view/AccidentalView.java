/*
 * Wraps an accidental model value as a symbol view, choosing the glyph once through
 * Symbol.getAccidental when constructed. clone gives a field-by-field copy typed as
 * AccidentalView, which KeySignatureView's positions use so that each cloned position gets its own
 * accidental view.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Accidental;
import com.mirevo.smt.core.view.util.Symbol;

/**
 *  Class AccidentalView
 *
 */
public class AccidentalView extends SymbolView implements Cloneable
{
	// == Static Constants ===================================================================================== //
	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
	// == Constructors ========================================================================================= //
    /**
     *  Creates a new AccidentalView instance.
     * @param pAccidental
     */
	public AccidentalView(Accidental pAccidental)
    {
        // The accidental is turned into a symbol before the superclass is built, so the view holds
        // only the resolved glyph and not the model value.
        super(Symbol.getAccidental(pAccidental));
    }
    
	// == Getters ============================================================================================== //
    /**
     *  @override
     * @return
     */
    @Override
    public AccidentalView clone()
    {
    	try
    	{
    		return (AccidentalView)super.clone();
    	}
    	catch (CloneNotSupportedException pEx)
    	{
    		// Callers get null instead of an exception if the superclass refuses to clone.
    		return null;
    	}
    }
    
}
