/*
 * Checks view pieces on their own: a NoteView that rebuilds its children when its note's length
 * changes, StaffView's choice of nearest space, a Transition stepped to its end, and a RowView
 * that takes a second measure.
 */
package com.mirevo.smt.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.transition.Transition;
import com.mirevo.smt.core.view.transition.progression.LinearProgression;
import com.mirevo.smt.util.SheetFactory;

class NotationViewTest {

	@Test
	void playedNoteGetsAndLosesItsDotWhenItsLengthIsSet() {
		Note wPlayed = new Note(60);
		NoteView wView = new NoteView(wPlayed);

		// 48 is one and a half quarters, so the view gains a dot as a second child; back at 32 the
		// dot is removed.
		wPlayed.setLength(48);
		assertEquals(2, wView.getChildren().size());
		wPlayed.setLength(32);
		assertEquals(1, wView.getChildren().size());
	}

	@Test
	void nearestSpaceOfALineIsTheSpaceAboveAndASpaceStays() {
		StaffView wStaffView = new StaffView(1);
		wStaffView.layout(110);

		// A line maps to the index one less, the space above it, while an index that is already a
		// space comes back unchanged.
		assertEquals(StaffView.MIDDLE_STAFF_LINE - 1, wStaffView.getNearestSpace(StaffView.MIDDLE_STAFF_LINE));
		assertEquals(StaffView.MIDDLE_STAFF_LINE + 1, wStaffView.getNearestSpace(StaffView.MIDDLE_STAFF_LINE + 1));
		// getPosition with true for a line gives the same place as its nearest space.
		assertEquals(wStaffView.getPosition(StaffView.MIDDLE_STAFF_LINE, true),
				wStaffView.getPosition(wStaffView.getNearestSpace(StaffView.MIDDLE_STAFF_LINE)));
	}

	@Test
	void linearTransitionEndsAtTheEndPoint() {
		List<Point2D.Double> wPoints = new ArrayList<Point2D.Double>();
		Transition wTransition = new Transition(new Point2D.Double(0, 0), new Point2D.Double(100, 50),
				new LinearProgression(0.3), wPoints::add);

		// Each step hands the next point to the consumer until the transition reports it is done,
		// and the last point must be exactly the end point.
		while (wTransition.isTransitioning()) {
			wTransition.transition();
		}

		assertEquals(new Point2D.Double(100, 50), wPoints.get(wPoints.size() - 1));
	}

	@Test
	void rowBuiltFromAMeasureTakesAnotherAndLaysOut() {
		LayoutContext wContext = new LayoutContext(new SheetView(SheetFactory.createFourFourTrebleBassClefSheet(70)),
				null, 600);
		MeasureView wFirst = new MeasureView(0, 128);
		RowView wRow = new RowView(wFirst, wFirst.getPosition());

		wRow.addMeasureView(new MeasureView(128, 128), 1000, wContext);
		wRow.calculateLayoutWidthProportion(1000, wContext);

		assertEquals(2, wRow.getMeasuresViews().size());
	}
}
