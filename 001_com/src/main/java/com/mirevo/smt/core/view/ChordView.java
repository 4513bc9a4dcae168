/*
 * Extends the note-beat view with a text label for the chord's name, built once in the constructor
 * from the standard chord style at a small fixed size. Layout runs the inherited layout, sets the
 * label's y to a scaled negative offset, lays out the label and widens the bounds to include it.
 * The label always counts toward bounds but is drawn only when the settings enable chord names.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.config.ChordStyle;
import com.mirevo.smt.core.model.Chord;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;

/**
 * Class ChordView
 *
 */
public class ChordView extends NoteBeatView
{
	// == Static Constants ===================================================================================== //
	private static final double TEXT_Y = -.01;
	/**
	 * TEXT_Y is scaled through the layout context at layout time, while TEXT_SIZE goes straight to
	 * the text builder.
	 */
	private static final float TEXT_SIZE = .015f;

	// == Class ================================================================================================ //
	// == Static Variables ===================================================================================== //
	// == Variables ============================================================================================ //
	private TextView text;

	// == Constructors ========================================================================================= //
    /**
     * Creates a new ChordView instance.
     */
	public ChordView(Chord pChord)
    {
        super(pChord);

        // The chord name is computed only here, so later changes to the chord do not update the
        // label within this class.
        text = parent(new TextView.Builder().text(ChordStyle.STANDARD.getChordName(pChord)).size(TEXT_SIZE).build());
    }

	// == Getters ============================================================================================== //
	// == Public Methods ======================================================================================= //
	// == Protected Methods ==================================================================================== //
	protected void layoutView(LayoutContext pContext)
	{
		super.layoutView(pContext);

		// y is set before the label's own layout. A negative value puts the label above the beat's
		// origin in the usual downward-growing y axis.
		text.setY(pContext.scale(TEXT_Y));

		text.layout(pContext);
		
		// Bounds include the label even when it is hidden, so toggling chord names does not change
		// the beat's size.
		addBounds(text);
	}
	
    /**
     * @override
     */
    @Override
    protected void renderView(RenderingContext pContext)
    {
        super.renderView(pContext);
        
        if (pContext.settings.isChordNameDisplayed())
        {
        	text.render(pContext);
        }
    }
	
	// == Private Methods ====================================================================================== //
}
