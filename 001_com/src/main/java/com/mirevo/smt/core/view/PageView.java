/*
 * Lays out and draws one page of the score: a stack of rows inside fractional margins, a white
 * sheet with a black border, and a page-number label near the bottom. Row heights come from how
 * many staffs each row carries. The page's Position spans its first to last row, and compareTo
 * delegates to it so SheetView can binary-search pages by playback position. Mouse events and
 * played-beat clearing are passed on to the rows.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Position;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class PageView extends LayoutView implements Comparable<Long> {

	/**
	 * Reads the rows each time it is asked, so it needs at least one row; an empty list makes both
	 * getters throw.
	 */
	private class PagePosition extends Position {

		@Override
		public long getStart() {
			return rowViews.get(0).getPosition().getStart();
		}

		@Override
		public long getEnd() {
			return rowViews.get(rowViews.size() - 1).getPosition().getEnd();
		}

	}

	public static final int STAFFS_PER_PAGE = 10;

	protected static final double TOP_BOTTOM_MARGIN = 0.05;

	protected static final double LEFT_RIGHT_MARGIN = 0.05;

	protected static final double ROW_GAP = 0.01;

	protected static final double PAGE_NUMBER_MARGIN = 0.025;

	protected static final float PAGE_NUMBER_HEIGHT = 0.02f;

	private List<RowView> rowViews;

	private AlignedView<TextView> pageNumber;

	private Position position = new PagePosition();

	public PageView(List<RowView> rowViews, int pageNumber) {
		// Rows and label are registered through parent() before any layout; the label reads like
		// "- 3 -" for page 3.
		this.rowViews = parent(rowViews);
		this.pageNumber = parent(new TextView.AlignedBuilder().text("- " + pageNumber + " -").size(PAGE_NUMBER_HEIGHT).build());
	}

	protected void clearPlayedBeats() {
		for (RowView rowView : getRowViews()) {
			rowView.clearPlayedBeats();
		}
	}

	@Override
	public int compareTo(Long actualPosition) {
		return position.compareTo(actualPosition);
	}

	public Position getPosition() {
		return position;
	}

	public List<RowView> getRowViews() {
		return rowViews;
	}

	/**
	 * Returns the standard width of rows on the page.
	 * 
	 * @return the standard row width
	 */
	protected double getRowWidth() {
		return getWidth() - (getWidth() * LEFT_RIGHT_MARGIN * 2);
	}

	/**
	 * Returns the standard height of rows on the page.
	 * 
	 * @return the standard row height
	 */
	protected double getRowHeight(int staffCount) {
		// Integer division: 2 staffs per row gives 5 rows per page. staffCount must be 1 to 10,
		// since 0 throws and more than 10 gives zero rows and an infinite height.
		int rpp = STAFFS_PER_PAGE / staffCount;

		double th = getHeight() - (getHeight() * TOP_BOTTOM_MARGIN * 2);
		double tg = (rpp - 1) * ROW_GAP;

		// Only rpp - 1 gaps lie between rows. Example: height 1000, 2 staffs gives (900 - 0.04) /
		// 5 = 179.992.
		return (th - tg) / rpp;
	}

	@Override
	protected void layoutView(LayoutContext context) {
		double h = context.scale(TOP_BOTTOM_MARGIN);
		double lfm = getWidth() * LEFT_RIGHT_MARGIN;

		double rw = getRowWidth();
		double rh = getRowHeight(context.staffView.getNumberOfStaffs());
		// Rows stack top-down in list order, each moving h down by one row height plus ROW_GAP.
		// Each row is sized before layout() so its children see the final size.
		for (RowView rowView : rowViews) {
			rowView.location(lfm, h);
			rowView.setBounds(0, 0, rw, rh);
			rowView.layout(context);

			h += rh + ROW_GAP;
		}

		if (shouldLayoutSelf(context)) {
			pageNumber.location(0, getHeight() - (getHeight() * PAGE_NUMBER_MARGIN));
			pageNumber.setSize(getWidth(), 0);
			pageNumber.layout(context);
		}
	}

	protected void react(MouseEvent event) {
		for (RowView rowView : rowViews) {
			if (rowView.contains(event.getPoint())) {
				rowView.react(event);
			}
		}
	}

	@Override
	protected void renderView(RenderingContext context) {
		// When the context excludes the page itself, the white fill and page number are skipped,
		// but the border and rows are still drawn. The number comes last so it sits above the
		// rows.
		if (shouldRenderSelf(context)) {
			context.graphics.setColor(Color.WHITE);
			context.graphics.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
		}
		context.graphics.setColor(Color.BLACK);
		context.graphics.draw(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
		for (RowView rowView : rowViews) {
			rowView.render(context);
		}

		if (shouldRenderSelf(context)) {
			pageNumber.render(context);
		}
	}

}
