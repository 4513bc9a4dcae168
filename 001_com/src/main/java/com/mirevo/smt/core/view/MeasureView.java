/*
 * Lays out and draws one measure of a row: the sheet's column views, columns of played beats for
 * comparison, optional state columns, and a playback cursor line. Beat columns are placed
 * horizontally at their position in the measure times a per-unit width. That width comes from the
 * widest column with the shortest beat and from the parent row's proportion. One cursor is shared
 * by every measure through static fields. setActualPosition moves it and marks layout dirty, so
 * layoutView builds the cursor line before renderView draws it; split divides the measure and
 * hands its columns to the two parts.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Beat;
import com.mirevo.smt.core.model.State;
import com.mirevo.smt.core.reader.SheetReader;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Position;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

public class MeasureView extends LayoutView {

	/**
	 * Which ends of the measure are open; the ordinals 0 to 3 act as two bits, BEGINNING 1 and END
	 * 2, so BOTH is their union.
	 */
	public static enum OpenSide {
		NONE, BEGINNING, END, BOTH;

		public boolean isBeginning() {
			return this == BEGINNING || this == BOTH;
		}

		public boolean isEnd() {
			return this == END || this == BOTH;
		}

		/**
		 * Combines by OR-ing ordinals: BEGINNING (1) with END (2) gives 3, BOTH; adding a side
		 * that is already present returns the same value.
		 */
		public static OpenSide add(OpenSide pCurr, OpenSide pToAdd) {
			return OpenSide.values()[pCurr.ordinal() | pToAdd.ordinal()];
		}
	}

	private class MeasurePosition extends Position {

		private long start;
		private long end;

		public MeasurePosition(long pStart, long pEnd) {
			start = pStart;
			end = pEnd;
		}

		@Override
		public long getStart() {
			return start;
		}

		@Override
		public long getEnd() {
			return end;
		}

	}

	/**
	 * Shared by all measures, so only one measure holds the current cursor at a time;
	 * containsActualPosition checks which one does.
	 */
	private static ActualPosition actualPosition;
	/**
	 * The cursor that was current before the last setActualPosition call, kept so the measure
	 * holding it can still draw it.
	 */
	private static ActualPosition lastActualPosition;

	private List<ColumnView<?>> columnViews;
	private List<ColumnView<?>> playedColumnViews;

	private List<StateColumnView<?>> stateColumnViews;
	private boolean renderStateColumnViews;

	private Position position;

	private OpenSide openSide = OpenSide.NONE;

	protected double widthProportion = 1.0;
	/**
	 * Unscaled width per unit of beat length; recomputed in minimal layout and used by both column
	 * layout and the cursor x.
	 */
	protected double columnWidthProportion = 1.0;

	public MeasureView(long position, int length) {
		columnViews = new ArrayList<ColumnView<?>>();
		playedColumnViews = new ArrayList<ColumnView<?>>();
		stateColumnViews = new ArrayList<StateColumnView<?>>();
		renderStateColumnViews = false;
		this.position = new MeasurePosition(position, position + length);
	}

	public MeasureView(long position, int length, OpenSide openSide) {
		this(position, length);
		this.openSide = openSide;
	}

	protected void addColumnView(ColumnView<?> columnView) {
		columnViews.add(parent(columnView));
	}

	public void addPlayedBeat(Beat[] beat, long actualPosition) {
		BeatView<?>[] beatViews = new BeatView[beat.length];
		for (int i = 0; i < beat.length; i++) {
			if (beat[i] != null)
				beatViews[i] = (BeatView<?>) ViewBuilder.createView(beat[i]);
		}

		// The column's position is the offset from the measure's start, narrowed to short; null
		// beats leave null slots in the view array.
		playedColumnViews.add(parent(new BeatColumnView(beatViews,
				(short) (actualPosition - getPosition().getStart()))));
	}

	public void addStateColumnViewsAtPosition(short pColumnViewPosition,
			SheetReader pReader, boolean pFirstMeasureInRow) {

		parent(StateView.createViews(stateColumnViews, pColumnViewPosition,
				pReader, pFirstMeasureInRow ? 2 : 0));
	}

	/**
	 * True if any state column, not only the first, holds a state of the given type or a subtype.
	 */
	public boolean beginsWithState(Class<? extends State> pStateType) {

		for (StateColumnView<?> wScv : stateColumnViews) {
			if (pStateType.isInstance(wScv.getState())) {
				return true;
			}
		}

		return false;
	}

	protected void calculateWidthProportion(double rowWidth) {
		widthProportion = getWidth() / rowWidth;
	}

	protected void clearPlayedBeats() {
		playedColumnViews.clear();
	}

	public List<ColumnView<?>> getColumnViews() {
		return columnViews;
	}

	/**
	 * Needs at least one column view; the gap is the measure width minus the right edge of the
	 * last column.
	 */
	protected double getEndGap() {
		ColumnView<?> lastColumnView = columnViews.get(columnViews.size() - 1);
		return getWidth() - (lastColumnView.getX() + lastColumnView.getWidth());
	}

	protected int getMinimumBeatLength() {
		// Gives 128 when there are no beat columns, otherwise the smallest minimum length among
		// them; stateful columns are skipped.
		int wMml = 128;
		for (ColumnView<?> wCv : columnViews) {
			if (!wCv.isStateful()) {
				int wMl = ((BeatColumnView) wCv).getMinimumLength();
				if (wMl < wMml) {
					wMml = wMl;
				}
			}
		}
		return wMml;
	}

	public OpenSide getOpenSide() {
		return openSide;
	}

	public List<ColumnView<?>> getPlayedColumnViews() {
		return playedColumnViews;
	}

	public Position getPosition() {
		return position;
	}

	/**
	 * Falls back to 1.0 when the measure has no parent; a parent is cast to RowView.
	 */
	private double getRowViewWidthPortion() {
		return getParent() != null ? ((RowView) getParent()).getWidthProportion() : 1.0;
	}

	public List<StateColumnView<?>> getStateColumnViews() {
		return stateColumnViews;
	}

	public double getWidthProportion() {
		return widthProportion;
	}

	/**
	 * Uses the same per-unit factor as layoutColumns, so the cursor lines up with a beat column at
	 * the same position.
	 */
	private double getXForPosition(long actualPosition, LayoutContext context) {
		return position.toView(actualPosition) * columnWidthProportion
				* getRowViewWidthPortion() * context.getScale();
	}

	private boolean containsActualPosition() {
		return actualPosition != null && actualPosition.getContainer() == this;
	}

	private boolean containsLastActualPosition() {
		return lastActualPosition != null && lastActualPosition.getContainer() == this;
	}

	public boolean isRenderingStateColumnViews() {
		return renderStateColumnViews;
	}

	@Override
	protected void layoutView(LayoutContext context) {
		// The cursor line is prepared first and takes its height from the previous layout.
		if (containsActualPosition())
			actualPosition.prepareLine(context);

		for (StateColumnView<?> stateColumnView : stateColumnViews)
			stateColumnView.layout(context);

		// Minimal layout rebuilds bounds and width from the sheet columns only; played columns are
		// laid out afterwards and add nothing to them.
		if (context.minimal)
			clearBounds();

		final double mw = layoutColumns(columnViews, context);

		if (context.minimal) {
			for (int i = 0; i < columnViews.size(); ++i)
				addBounds(columnViews.get(i));

			setWidth(mw);
		}

		layoutColumns(playedColumnViews, context);
	}

	protected double layoutColumns(List<ColumnView<?>> pColumnViews, LayoutContext context) {

		if (context.minimal) {
			BeatColumnView wsb = getWidestColumnWithShortestBeatLength();
			if (wsb != null) {
				// Width of that column per unit of its minimum length, unscaled; e.g. width 40 at
				// scale 2 with minimum length 16 gives 1.25.
				columnWidthProportion = wsb.getWidth() / context.getScale() / wsb.getMinimumLength();
			}
		}

		final double bw = columnWidthProportion * getRowViewWidthPortion() * context.getScale();
		double lx = 0;
		int tl = 0;

		for (ColumnView<?> columnView : pColumnViews)
			if (columnView.layout(context)) {
				// A beat column goes to position times bw, e.g. position 32 with bw 0.5 gives x
				// 16, and minimum length 16 moves lx to 24; a stateful column takes lx, the end of
				// the preceding beat column, or 0 if none precedes it.
				if (!columnView.isStateful()) {
					columnView.x = ((BeatColumnView) columnView).getPosition() * bw;
					final int ml = ((BeatColumnView) columnView).getMinimumLength();
					lx = columnView.x + ml * bw;
					tl += ml;

				} else
					columnView.x = lx;

				columnView.y = 0;
			}

		// Only columns whose layout returned true count; the result is the sum of their minimum
		// lengths times bw.
		return tl * bw;
	}

	@Override
	protected void stateChange(ViewStateHierarchy.Type type, byte newState, View cause) {
		// A dirtied view also dirties each played column overlapping it, with that column's
		// children, so the comparison is redrawn with it.
		if (type == ViewStateHierarchy.Type.DIRTY_VIEW && cause != null) {
			for (ColumnView<?> playedColumnView : playedColumnViews)
				if (playedColumnView.intersects(cause))
					playedColumnView.getStateHierarchy(ViewStateHierarchy.Type.DIRTY_VIEW).mark().markChildren();
		}
	}

	/**
	 * Every column that contains the point gets the event, not just the first.
	 */
	protected void react(MouseEvent event) {
		for (ColumnView<?> columnView : columnViews)
			if (columnView.contains(event.getPoint()))
				columnView.react(event);
	}

	@Override
	protected void renderView(RenderingContext context) {
		if (renderStateColumnViews)
			for (StateColumnView<?> wScv : stateColumnViews)
				wScv.render(context);

		for (int i = 0; i < columnViews.size(); ++i)
			columnViews.get(i).render(context);

		if (context.settings.isShowComparisions()) {
			for (int i = 0; i < playedColumnViews.size(); ++i)
				playedColumnViews.get(i).render(context);
		}

		// The previous cursor is drawn before the current one, and each draws only in the measure
		// it belongs to.
		if (containsLastActualPosition())
			lastActualPosition.render(context);

		if (containsActualPosition())
			actualPosition.render(context);
	}

	public void setRenderStateColumnViews(boolean pState) {
		renderStateColumnViews = pState;
	}

	private BeatColumnView getWidestColumnWithShortestBeatLength() {
		BeatColumnView widestShortestBeatColumnView = null;

		for (ColumnView<?> aColumnView : columnViews) {
			if (aColumnView.isStateful()) continue;

			BeatColumnView aBeatColumnView = (BeatColumnView) aColumnView;

			// A later beat column replaces the candidate only if it is at least as wide and its
			// minimum length is no longer; ties go to the later column, and the result is null
			// when there are no beat columns.
			if (widestShortestBeatColumnView == null
					|| (widestShortestBeatColumnView.getWidth() <= aBeatColumnView
							.getWidth() && widestShortestBeatColumnView.getMinimumLength() >= aBeatColumnView
							.getMinimumLength())) {
				widestShortestBeatColumnView = aBeatColumnView;
			}
		}

		return widestShortestBeatColumnView;
	}

	public MeasureView[] split() {
		return split(getPosition().getStart() + getPosition().getLength() / 2);
	}

	/**
	 * The first part keeps the start and gains an open end; the second starts at the split and
	 * gains an open beginning; open sides already present carry over to both.
	 */
	public MeasureView[] split(long position) {

		MeasureView[] splitMeasureView = new MeasureView[] {

		new MeasureView(
				getPosition().getStart(),
				(int) (position - getPosition().getStart()),
				OpenSide.add(openSide,
						OpenSide.END)),

		new MeasureView(
				position,
				(int) (getPosition().getEnd() - position),
				OpenSide.add(openSide,
						OpenSide.BEGINNING))

		};

		int cvsp = (int) (position - getPosition().getStart());

		for (ColumnView<?> columnView : getColumnViews()) {
			// Columns before the split offset go to the first part; the rest are shifted to be
			// relative to the second part, e.g. offset 64 turns 80 into 16.
			if (columnView.getPosition() < cvsp) {
				splitMeasureView[0].addColumnView(columnView);
			} else {
				columnView.adjustPosition(-cvsp);
				splitMeasureView[1].addColumnView(columnView);
			}
		}

		return splitMeasureView;
	}

	protected void setActualPosition(long position) {
		// The shared cursor moves here; if it was in another measure, that measure and its
		// ancestors are marked dirty so they repaint without the old line.
		lastActualPosition = actualPosition;

		if (lastActualPosition != null && lastActualPosition.container != this)
			lastActualPosition.container.getStateHierarchy(ViewStateHierarchy.Type.DIRTY_VIEW).mark().markAncestors();

		actualPosition = new ActualPosition(this, position);
		// A dirty layout makes layoutView call prepareLine for the new cursor.
		getStateHierarchy(ViewStateHierarchy.Type.DIRTY_LAYOUT).mark().markAncestors();
	}

	private static class ActualPosition {
		private MeasureView container;
		private long position;
		private Line2D line;

		public ActualPosition(MeasureView container, long position) {
			this.position = position;
			this.container = container;
		}

		public void render(RenderingContext context) {
			if (line != null) {
				// XOR mode keeps the line visible over any colour beneath it; paint mode is
				// restored so later drawing is unaffected.
				context.graphics.setXORMode(Color.LIGHT_GRAY);
				context.graphics.draw(line);
				context.graphics.setPaintMode();
			}
		}

		public MeasureView getContainer() {
			return container;
		}

		public long getPosition() {
			return position;
		}

		public Line2D getLine() {
			return line;
		}

		/**
		 * Builds a vertical line across the container's full height at the cursor's x, then marks
		 * the view dirty so it is redrawn.
		 */
		public void prepareLine(LayoutContext context) {
			double x = container.getXForPosition(position, context);
			line = new Line2D.Double(x, 0, x, container.getHeight());
			container.getStateHierarchy(ViewStateHierarchy.Type.DIRTY_VIEW).mark().markAncestors();

		}
	}

}
