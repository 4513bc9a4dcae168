/*
 * Draws a time signature as two stacked rows of digits, the note count above the staff's middle
 * line and the note value below it, each centered on the wider of the two. Because it replicates
 * to all staffs, StateView gives every staff its own copy.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.TimeSignature;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Symbol;

public class TimeSignatureView extends StateView<TimeSignature> {

    private static final double GAP = 0.001;
    
    /**
     * Field initializers run after the super constructor, so getState() already returns the
     * constructor's argument here.
     */
    private SymbolsView beats = parent(new SymbolsView(Symbol.getDigits(getState().getNoteCount())));
    private SymbolsView note = parent(new SymbolsView(Symbol.getDigits(TimeSignature.getNoteLengthAsNoteValue(getState().getNoteLength()))));

    public TimeSignatureView(TimeSignature timeSignature) {
        super(timeSignature);
    }
    
    @Override
	public TimeSignatureView clone() {
		return (TimeSignatureView) super.clone();
	}

    public int getOrder() {
        // Matches TimeSignature's index in StateView's state order.
        return 2;
    }
    
    @Override
    protected void layoutView(LayoutContext context) {
        beats.layout(context);
        note.layout(context);
        
        double width = Math.max(beats.getWidth(), note.getWidth());
        
        double y = context.staffView.getPosition(StaffView.MIDDLE_STAFF_LINE);
        // The gap scales with the layout, keeping both rows clear of the middle line at any size.
        double gap = context.getScale() * GAP;
        
        // Centered in the wider row: widths 10 and 6 put the beats row at x 0 and the note row at
        // x 2.
        beats.x = (width - beats.getWidth()) / 2;
        beats.y = y - beats.getHeight() - gap;
        note.x = (width - note.getWidth()) / 2;
        note.y = y + gap;
        
        clearBounds();
        addBounds(beats);
        addBounds(note);
    }
    
    @Override
	public void renderView(RenderingContext context) {
        beats.render(context);
        note.render(context);
    }
    
	@Override
    public boolean replicateToAllStaffs() {
    	return true;
    }
    
    
}
