/*
 * Lays out and draws a beat of notes: note heads, their accidentals, ledger lines, a stem and
 * flags. The constructor builds note and accidental views in parallel arrays indexed by note.
 * layoutView picks the stem direction and places each note at its staff line, shifting adjacent
 * notes aside. It then builds ledger lines, stem and flags, pushes accidentals left clear of
 * overlaps and gathers bounds last. renderView colours the stem and flags by the highest-priority
 * note state.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.NoteBeat;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.NoteState;
import com.mirevo.smt.core.view.util.Symbol;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NoteBeatView extends BeatView<NoteBeat> {

	private static final double ACCIDENTAL_SPACING = 0.003;

	private NoteView[] noteViews;
	private AccidentalView[] accidentalViews;
	private Line2D[] ledgerLines;
	private Line2D stem;
	private FlagView flags;
	private double alignmentOffset;

	public NoteBeatView(NoteBeat beat) {

		super(beat);

		initNoteAndAccidentalViews(beat);

	}

	protected void initNoteAndAccidentalViews(NoteBeat noteBeat) {
		noteViews = new NoteView[noteBeat.getNoteCount()];
		// An entry stays null for a note without an accidental.
		accidentalViews = new AccidentalView[noteBeat.getNoteCount()];

		for (int i = 0; i < noteBeat.getNoteCount(); i++) {
			noteViews[i] = parent(new NoteView(
					noteBeat.getNote(i)));

			if (noteBeat.getNote(i).getAccidental() != null) {
				accidentalViews[i] = parent(new AccidentalView(
						noteBeat.getNote(i).getAccidental()));
			}
		}
	}

	protected void createLinesAndFlags(boolean stemUp, boolean displacement, LayoutContext context) {

		ledgerLines = createLedgerLines(displacement, context);

		// Stem and flags are built only for lengths strictly between 0 and 128.
		if (getModel().getLength() > 0 && getModel().getLength() < 128) {
			stem = createStem(stemUp, context);
			flags = parent(FlagView.createInstance(getModel().getLength(), stemUp));
		}
	}

	protected Line2D[] createLedgerLines(boolean displacement, LayoutContext context) {

		// With displacement, upper ledger lines start one ledger width further left, and both sets
		// are twice as wide.
		double xu = -Symbol.getLedgerLineOffset(), xl = xu;
		double xw = Symbol.getLedgerLineWidth();

		if (displacement) {
			xu -= Symbol.getLedgerLineWidth();
			xw *= 2;
		}

		List<Line2D> wLedgerLines = new ArrayList<Line2D>();
		int wLine = context.staffView.getLine(context.staff, getModel().getLowestNote());

		for (int i = 16; i <= wLine; i += 2) {
			double l = context.staffView.getPosition(i);
			wLedgerLines.add(new Line2D.Double(xl, l, xl + xw, l));
		}

		wLine = context.staffView.getLine(context.staff, getModel().getHighestNote());

		for (int i = 4; i >= wLine; i -= 2) {
			double l = context.staffView.getPosition(i);
			wLedgerLines.add(new Line2D.Double(xu, l, xu + xw, l));
		}

		if (!wLedgerLines.isEmpty()) return wLedgerLines.toArray(new Line2D[wLedgerLines.size()]);

		return null;
	}

	protected Line2D createStem(boolean pStemUp, LayoutContext context) {

		// An up stem sits at the note head's right edge and reaches 7 lines above the highest
		// note; a down stem sits at x 0 and reaches 7 lines below the lowest.
		if (pStemUp) {
			 final double xo = Symbol.getNoteHeadWidth();
			return new Line2D.Double(xo, context.staffView.getPosition(getHighestNoteStaffLine(context) - 7), xo, context.staffView.getPosition(getLowestNoteStaffLine(context)));
		}

		return new Line2D.Double(0, context.staffView.getPosition(getLowestNoteStaffLine(context) + 7), 0, context.staffView.getPosition(getHighestNoteStaffLine(context)));
	}

	private int getHighestNoteStaffLine(LayoutContext context) {
		return context.staffView.getLine(context.staff, getModel().getHighestNote());
	}

	private int getLowestNoteStaffLine(LayoutContext context) {
		return context.staffView.getLine(context.staff, getModel().getLowestNote());
	}

	/**
	 * Sums each outer note's distance from the middle line; a negative sum means the notes lie
	 * mostly below it, e.g. both two lines below gives -4 and a stem up.
	 */
	private boolean isStemUp(LayoutContext context) {
		return (StaffView.MIDDLE_STAFF_LINE
			- getLowestNoteStaffLine(context)
			+ (StaffView.MIDDLE_STAFF_LINE
				- getHighestNoteStaffLine(context)) < 0);
	}

	@Override
	public double getAlignmentOffset() {
		return alignmentOffset;
	}

	public NoteView[] getNoteViews() {
		return noteViews;
	}

	public AccidentalView[] getAccidentalViews() {
		return accidentalViews;
	}

	protected boolean layoutNoteView(NoteView noteView, NoteView lastNoteView,
			boolean lastNoteViewDisplaced, double displacement,
			LayoutContext context) {

		// A note next to the previous one is shifted unless the previous one was shifted itself,
		// so of three adjacent notes only the middle one moves.
		boolean displaced = lastNoteView != null
				&& noteView.getModel().isNextTo(lastNoteView.getModel())
				&& !lastNoteViewDisplaced;

		int wSl = context.staffView.getLine(context.staff, noteView.getModel());

		noteView.location(displaced ? displacement : 0, context.staffView
				.getPosition(wSl));

		noteView.layout(context);

		return displaced;
	}

	@Override
	protected void layoutView(LayoutContext context) {

		clearBounds();

		final boolean stemUp = isStemUp(context);

		boolean displaced = false, displacement = false;
		NoteView lastNoteView = null;

		double margin = 0;

		// With the stem up, notes are walked in array order and shifted right by their width; with
		// it down, they are walked in reverse and shifted left, and margin records that shift.
		if (stemUp) {
			for (int i = 0; i < noteViews.length; i++) {
				final NoteView noteView = noteViews[i];

				if (noteView != null) {
					if (displaced = layoutNoteView(noteView, lastNoteView, displaced, noteView.getSymbolView().getWidth(), context))
						displacement = true;

					lastNoteView = noteView;
				}
			}

		} else {
			for (int i = noteViews.length - 1; i >= 0; i--) {

				final NoteView noteView = noteViews[i];

				if (noteView != null) {
					if (displaced = layoutNoteView(noteView, lastNoteView, displaced, -noteView.getSymbolView().getWidth(), context)) {
						displacement = true;
						margin = -noteView.getSymbolView().getWidth();
					}

					lastNoteView = noteView;
				}
			}
		}

		createLinesAndFlags(stemUp, displacement, context);

		// Flags hang from the stem's first point, its far end from the notes.
		if (flags != null) {
			flags.setX(stem.getX1());
			flags.setY(stem.getY1());
			flags.layout(context);
		}

		layoutAccidentals(margin, context);

		// Bounds are gathered only after every child has its final place.
		addBounds(noteViews);
		addBounds(accidentalViews);
		addBounds(stem);
		addBounds(ledgerLines);
		addBounds(flags);
	}

	private void layoutAccidentals(double margin, LayoutContext context) {

		final double am = context.scale(ACCIDENTAL_SPACING);

		// Each accidental starts just left of its note, with the spacing scaled from
		// ACCIDENTAL_SPACING, then is checked against every note and every other accidental.
		for (int i = noteViews.length - 1; i >= 0; i--)
			if (noteViews[i] != null && accidentalViews[i] != null) {

				final AccidentalView accidentalView = accidentalViews[i];

				accidentalView.location(noteViews[i].getX()
						- (accidentalView.getSymbol().getWidth() + am),
						noteViews[i].getY());

				for (int j = 0; j < noteViews.length; j++) {
					moveIfOverlapped(accidentalView, noteViews[j], accidentalView.getSymbol().getWidth() + am);

					if (i != j)
						moveIfOverlapped(accidentalView, accidentalViews[j], accidentalView.getSymbol().getWidth() + am);
				}
			}
	}

	/**
	 * Moves only leftwards, to the other view's x minus the offset, never back to the right.
	 */
	private void moveIfOverlapped(AccidentalView accidentalView, View aView, double offset) {
		if (aView != null && accidentalView.intersects(aView)) {
			final double nx = aView.getX() - offset;

			if (nx < accidentalView.getX())
				accidentalView.setX(nx);
		}
	}

	/**
	 * Stem and ledger lines are plain shapes, not child views.
	 */
	@Override
	protected Collection<View> getChildren() {
		return ViewSupport.children(noteViews, accidentalViews, flags);
	}

	@Override
	protected void renderView(RenderingContext context) {
		if (ledgerLines != null)
			for (Line2D wLedgerLine : ledgerLines) context.graphics.draw(wLedgerLine);

		NoteState decorationState = NoteState.NORMAL;

		for (int i = 0; i < noteViews.length; i++)
			if (noteViews[i] != null) {

				noteViews[i].render(context);

				if (accidentalViews[i] != null)
					accidentalViews[i].render(context);

				 // The stem and flags take the colour of the most prominent state among the notes;
				 // note heads and accidentals draw themselves.
				 decorationState = NoteState.getHighestPriority(
						 noteViews[i].getState(context), decorationState);
			}

		context.setColor(decorationState.getColor());

		if (stem != null) context.graphics.draw(stem);
		if (flags != null) flags.render(context);

		context.clearColor();
	}

	@Override
	protected void stateChange(ViewStateHierarchy.Type type, byte newState, View cause) {
		// A note's change is passed to the accidental at the same index and to this beat.
		if (cause instanceof NoteView) {
			final int noteViewIndex = Arrays.asList(noteViews).indexOf(cause);

			if (noteViewIndex != -1) {
				AccidentalView accidentalView = accidentalViews[noteViewIndex];
				if (accidentalView != null)
					accidentalView.getStateHierarchy(type).mark();
			}

			getStateHierarchy(type).mark();
		}
	}

}
