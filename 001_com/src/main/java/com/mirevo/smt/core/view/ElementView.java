/*
 * Base for views that wrap a single model element, kept in a protected field for subclasses. clone
 * is Object's field copy, so the copy shares the same element reference. react is the handler
 * ColumnView calls for a view under the mouse, and here it only prints the view to standard
 * output.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Element;

import java.awt.event.MouseEvent;

/**
 *  Class ElementView
 *
 * @param <E> 
 */
public abstract class ElementView<E extends Element> extends LayoutView implements Cloneable
{
	// == Static Constants ===================================================================================== //
	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
	protected E element;
	
	// == Constructors ========================================================================================= //
    /**
     *  Creates a new ElementView instance.
     * @param pElement
     */
	protected ElementView (E pElement)
    {
		element = pElement;
    }
	
	// == Getters ============================================================================================== //
	/** 
	 * @return
	 */
	@Override
	@SuppressWarnings({"unchecked"})
	public ElementView<E> clone()
	{
		try
		{
			return (ElementView<E>)super.clone();
		}
		catch (CloneNotSupportedException pEx)
		{
		}
		
		// null is returned when the superclass clone throws.
		return null;
	}
	
	// == Public Methods ======================================================================================= //
	// == Protected Methods ==================================================================================== //
	protected void react(MouseEvent pME)
	{
		System.out.println("REACT: " + this);
	}
}
