/*
 * Packs up to four measures into one row, preceded by state columns (the first measure's own
 * states plus the staff's clef and key signature) that the row draws instead of that measure.
 * addMeasureView fills the row during a minimal layout pass, which grows its bounds. A later full
 * pass stretches each measure by its width proportion into the space left after the state columns.
 * Rendering draws staff lines, an accolade for multi-staff rows, the state columns, separators and
 * the measures.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Clef;
import com.mirevo.smt.core.model.KeySignature;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Position;
import com.mirevo.smt.core.view.util.Symbol;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RowView extends LayoutView {

	/**
	 * Position spanning from the first to the last measure of the row.
	 */
	private class RowPosition extends Position {

		/**
		 * Needs at least one measure; an empty row makes both ends throw.
		 */
		@Override
		public long getStart() {
			return measureViews.get(0).getPosition().getStart();
		}

		@Override
		public long getEnd() {
			return measureViews.get(measureViews.size() - 1).getPosition()
					.getEnd();
		}

	}

	private static final double MARGIN = 0.0025;

	private static final int MEASURES_PER_ROW = 4;

	private StateColumnView<?>[] stateColumnViews;

	private List<MeasureView> measureViews = new ArrayList<MeasureView>();

	private Position position = new RowPosition();

	private double widthProportion = 1.0;

	protected RowView() {
	}

	protected RowView(MeasureView measureView, Position position) {
		measureViews = parent(new ArrayList<MeasureView>(Arrays.asList(measureView)));
		stateColumnViews = new StateColumnView<?>[0];

		this.position = position;
	}

	protected boolean addMeasureView(MeasureView measureView,
			double maxWidth,
			LayoutContext context) {
		// State columns are collected only for the first measure added, so later measures never
		// change the row's leading states.
		if (measureViews.isEmpty()) {
			stateColumnViews = collectStates(measureView, context.staffView);
		} else if (measureViews.size() >= MEASURES_PER_ROW) {
			return false;
		}

		measureViews.add(parent(measureView));
		// The width test relies on layout() growing the row's bounds, which layoutView does only
		// when context.minimal is set.
		layout(context);

		// An overfull measure is removed and the row laid out again so its bounds shrink back.
		// Even a first measure can be rejected this way, though its collected state columns
		// remain.
		if (getWidth() > maxWidth) {
			measureViews.remove(measureViews.size() - 1);
			layout(context);

			return false;
		}

		return true;
	}

	protected void calculateLayoutWidthProportion(double maximumWidth,
			LayoutContext context) {
		double us = getUsedSpace(context);
		// Example: max 1000, width 800, used space 100 gives 900 / 700 ≈ 1.29. Each measure then
		// works out its share of the 700-wide measure area. A width equal to the used space gives
		// an infinite or NaN ratio.
		widthProportion = (maximumWidth - us) / (getWidth() - us);

		for (MeasureView measureView : measureViews) {
			measureView.calculateWidthProportion(getWidth() - us);
		}
	}

	protected void clearPlayedBeats() {
		for (MeasureView measureView : getMeasuresViews()) {
			measureView.clearPlayedBeats();
		}
	}

	protected StateColumnView<?>[] collectStates(MeasureView measureView,
			StaffView staffView) {
		List<StateColumnView<?>> wScv = new ArrayList<StateColumnView<?>>();

		MeasureView wFmv = measureView;

		// The first measure stops drawing its own state columns, because the row draws them at its
		// start.
		wScv.addAll(wFmv.getStateColumnViews());
		wFmv.setRenderStateColumnViews(false);

		// A clone of the staff's clef or key signature is added only when the measure doesn't open
		// with one, giving the order: measure states, clef, key signature.
		if (!wFmv.beginsWithState(Clef.class)
				&& staffView.getClef() != null) {
			wScv.add(staffView.getClef().clone());
		}

		if (!wFmv.beginsWithState(KeySignature.class)
				&& staffView.getKeySignature() != null) {
			wScv.add(staffView.getKeySignature().clone());
		}

		parent(wScv);

		return wScv.toArray(new StateColumnView<?>[wScv.size()]);
	}

	protected double getUsedSpace(LayoutContext context) {
		// Example: scale 1000 gives a margin of 2.5; fixed columns 20 and 30 wide give 2.5 + 22.5
		// + 32.5 + 2.5 = 60. Floating columns take no space.
		double sm = MARGIN * context.getScale();
		double usedSpace = sm;

		for (StateColumnView<?> stateColumnView : stateColumnViews) {
			if (!stateColumnView.isFloating()) {
				usedSpace += stateColumnView.getWidth() + sm;
			}
		}

		usedSpace += sm;

		return usedSpace;
	}

	public StateColumnView<?>[] getStateViews() {
		return stateColumnViews;
	}

	public Collection<MeasureView> getMeasuresViews() {
		return measureViews;
	}

	public Position getPosition() {
		return position;
	}

	protected double getWidthProportion() {
		return widthProportion;
	}

	public boolean hasMeasuresViews() {
		return !measureViews.isEmpty();
	}

	@Override
	protected void layoutView(LayoutContext context) {
		if (context.minimal) {
			clearBounds();
		}

		double sm = MARGIN * context.getScale();

		// layoutStateViews returns the x after the last fixed column and its margin. One more
		// margin makes sx equal getUsedSpace, so the measures fill exactly the rest of the row.
		double sx = layoutStateViews(context) + sm;

		double sfm = getWidth() - getUsedSpace(context);

		for (MeasureView wMeasureView : measureViews) {
			// Only the full pass sizes measures from their proportion. The minimal pass keeps each
			// measure's own width and grows the row around it.
			if (!context.minimal)
				wMeasureView.setBounds(0, 0,
				sfm * wMeasureView.getWidthProportion(),
				getHeight());

			wMeasureView.x = sx;
			wMeasureView.y = 0;
			wMeasureView.layout(context);

			if (context.minimal)
				addBounds(wMeasureView);
			sx += wMeasureView.getWidth();
		}

	}

	protected double layoutStateViews(LayoutContext context) {
		double sm = context.getScale() * MARGIN;
		double wSx = sm;

		if (stateColumnViews != null) {
			for (StateColumnView<?> stateColumnView : stateColumnViews) {
				stateColumnView.x = wSx;
				stateColumnView.y = 0;
				stateColumnView.layout(context);

				// Floating columns are placed at the current x but neither advance it nor add to
				// the bounds.
				if (!stateColumnView.isFloating()) {
					wSx += stateColumnView.getWidth() + sm;

					if (context.minimal)
						addBounds(stateColumnView);
				}
			}
		}

		return wSx;
	}

	protected void react(MouseEvent event) {
		for (MeasureView measureView : measureViews) {
			if (measureView.contains(event.getPoint())) {
				measureView.react(event);
			}
		}
	}

	@Override
	protected void renderView(RenderingContext context) {
		if (shouldRenderSelf(context)) {
			context.staffView.render(this, context);

			if (context.staffView.getNumberOfStaffs() > 1) {
				renderGrandLedger(context);
			}
		}

		if (stateColumnViews != null)
			for (View wSv : stateColumnViews) {
				wSv.render(context);
			}

		MeasureView measureView = null;
		for (int i = 0; i < measureViews.size(); i++) {
			measureView = measureViews.get(i);

			// A separator goes before each measure not open at its start: at x 0 for the first,
			// otherwise at the measure's x shifted left by the scaled margin.
			if (!measureView.getOpenSide().isBeginning()) {
				if (i == 0) {
					context.staffView.renderSeparator(0, 0, context);
				} else {
					context.staffView.renderMeasureSeparatorWithMargin(
							measureView.getX(), 0, context);
				}
			}

			measureViews.get(i).render(context);
		}

		// measureView is the last measure here, so at least one measure is required. The closing
		// line at the right edge is skipped when that measure is open at its end.
		if (!measureView.getOpenSide().isEnd()) {
			context.staffView.renderSeparator(getWidth(), 0, context);
		}
	}

	protected void renderGrandLedger(RenderingContext context) {
		// LAST_STAFF_LINE - 8 is the first staff line. Both accolade halves are shifted left by
		// their own width, so they are drawn outside the row, left of x 0.
		double wSy = context.staffView
				.getPosition(StaffView.LAST_STAFF_LINE - 8);
		Symbol.ACCOLADE_TOP.render(context.graphics,
				-Symbol.ACCOLADE_TOP.getWidth(), wSy);
		Symbol.ACCOLADE_BOTTOM.render(context.graphics,
				-Symbol.ACCOLADE_BOTTOM.getWidth(),
				wSy + Symbol.ACCOLADE_BOTTOM.getHeight());
	}
}
