/*
 * Builds and draws the accidentals of a key signature. Each sharp or flat becomes an accidental
 * view paired with its note letter, in sharp or flat order, and they are laid out left to right at
 * heights set by the current staff's clef. The constructor walks both orders in parallel by index.
 * At each index it adds a sharp if that sharp-order note is sharp, otherwise a flat if that
 * flat-order note is flat. Layout needs the staff view to already hold a clef for pContext.staff.
 * track registers the owning column as the staff's key signature, and the view asks to be
 * replicated to every staff.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Accidental;
import com.mirevo.smt.core.model.KeySignature;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.view.context.Context;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * Class KeySignatureView
 *
 */
public class KeySignatureView extends StateView<KeySignature>
{
	// == Static Constants ===================================================================================== //
	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
    /**
     * The ORDER_LENGTH.
     */
    private int ORDER_LENGTH = 7;
    
	/**
	 * The flat order is the sharp order reversed.
	 */
	private char[] FLAT_ORDER = { 'B','E','A','D','G','C','F' };

	/**
	 * A note whose Note.noteToPitch value is below the base for its accidental type is drawn one
	 * octave above the clef's key-signature octave.
	 */
	private int FLAT_BASE = Note.noteToPitch('F');
	
	private int SHARP_BASE = Note.noteToPitch('A');

	private char[] SHARP_ORDER = { 'F','C','G','D','A','E','B' };
	
	/**
	 * The list holds the positions in the order they were added, which is also the left-to-right
	 * drawing order.
	 */
	private List<Position> accidentalViewPositions = new ArrayList<Position>();

	// == Constructors ========================================================================================= //
    /**
     * Creates a new KeySignatureView instance.
     * 
     * @param pKeySignature
     */
	public KeySignatureView(KeySignature pKeySignature)
    {
        super(pKeySignature);

        for (int i = 0; i < ORDER_LENGTH; i++)
        {
        	if (pKeySignature.getAccidental(Note.noteToPitch(SHARP_ORDER[i])) == Accidental.SHARP)
        	{
        		// Sharp is tested first at each index, so a signature with both kinds interleaves
        		// them by index.
        		accidentalViewPositions.add(new Position(SHARP_ORDER[i], parent(new AccidentalView(Accidental.SHARP))));
        	}
        	else if (pKeySignature.getAccidental(Note.noteToPitch(FLAT_ORDER[i])) == Accidental.FLAT)
        	{
        		accidentalViewPositions.add(new Position(FLAT_ORDER[i], parent(new AccidentalView(Accidental.FLAT))));
        	}
        }
    }

	// == Getters ============================================================================================== //
	/** 
	 * @override
	 * @return
	 */
	@Override
	public KeySignatureView clone()
	{
		// The superclass copy would share the position list and its accidental views. Replacing
		// the list with cloned positions gives the clone its own views to place.
		KeySignatureView wClone = (KeySignatureView)super.clone();
		
		wClone.accidentalViewPositions = new ArrayList<Position>();
		
		for (Position wPosition : accidentalViewPositions)
		{
			wClone.accidentalViewPositions.add(wPosition.clone());
		}
		
		return wClone;
	}

	/** 
	 * @return
	 */
	public int getOrder()
	{
		return 1;
	}
	
	// == Public Methods ======================================================================================= //
	// == Protected Methods ==================================================================================== //
	/**
	 * @param pContext
	 */
	protected void layoutView(LayoutContext pContext)
	{
        // Sharps and flats both advance by the sharp symbol's width, the same per-accidental width
        // resizeView uses.
        double w = Symbol.ACCIDENTAL_SHARP.getWidth();
		
		double xo = 0;
		
		for (Position wAvp : accidentalViewPositions)
		{
			// The octave is re-read from the clef on every pass, because the adjustment below
			// changes only this local copy.
			int wOctave = pContext.staffView.getClef(pContext.staff).getKeySignatureOctave();

			if (wAvp.accidentalView.getSymbol() == Symbol.ACCIDENTAL_SHARP)
			{
				if (Note.noteToPitch(wAvp.note) < SHARP_BASE)
				{
					wOctave++;
				}
			}
			else if (wAvp.accidentalView.getSymbol() == Symbol.ACCIDENTAL_FLAT)
			{
				if (Note.noteToPitch(wAvp.note) < FLAT_BASE)
				{
					wOctave++;
				}
            }
			
			double yo = pContext.staffView.getPosition(pContext.staff, new Note(wAvp.note, wOctave));
			// Accidentals are placed at this view's x and y plus the step offset and the note's
			// staff position.
			wAvp.accidentalView.location(x + xo, y + yo);
			
			xo += w;
		}
		
		y += pContext.staffView.getPosition(pContext.staff);
	}

	/** 
     * @override
	 * @param pContext
	 */
	protected void renderView(RenderingContext pContext)
	{
		for (Position wAc : accidentalViewPositions)
		{
	        wAc.accidentalView.render(pContext);
		}
	}

	/**
     * @override
     */
    @Override
    public boolean replicateToAllStaffs()
    {
        return true;
    }
    
	/**
	 * @param pContext
	 */
	protected void resizeView(LayoutContext pContext)
	{
		// With 3 accidentals and sharp width w the width is 3w, and the height is the full staff
		// height.
		setSize(Symbol.ACCIDENTAL_SHARP.getWidth() * accidentalViewPositions.size(), pContext.staffView.getHeight());
	}
    
	/**
	 * @param pStateColumnView 
	 * @param pContext 
	 * @override
	 */
    @Override
    protected void track(StateColumnView<?> pStateColumnView, Context pContext)
    {
        pContext.staffView.setKeysignature(pStateColumnView);
    }
	
	// == Private Methods ====================================================================================== //
    /**
	 * Class Position
	 *
     */
    private static class Position implements Cloneable 
    {
		/**
		 * The note letter is kept alongside the view because layout turns it back into a pitch and
		 * octave for the vertical position.
		 */
		public char note;
        
        public AccidentalView accidentalView;
        
        /**
         * Creates a new Position instance.
         * 
         * @param pNote 
         * @param pAccidentalView
         */
        public Position(char pNote, AccidentalView pAccidentalView)
        {
            note = pNote;
            accidentalView = pAccidentalView;
        }
        
		/** 
		 * @override
		 * @return
		 */
		public Position clone()
		{
            Position wClone = null;
            
			try
			{
				wClone = (Position)super.clone();
				
				// Each cloned position receives its own copy of the accidental view, so the clone
				// and the original can be placed separately.
				wClone.accidentalView = accidentalView.clone();
			}
			catch (CloneNotSupportedException pEx)
			{
			}
			
			// null is returned if the superclass clone throws.
			return wClone;
		}
    }
}
