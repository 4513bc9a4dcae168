package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Beat;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;

import java.awt.Color;
import java.awt.Point;
import java.util.Collections;
import java.util.List;

/**
 * Root {@link View} of a {@link Sheet}, laying out its pages side by side.
 */
public class SheetView extends LayoutView {

	/**
	 * Default ratio for the page-size.
	 */
	protected static final double RATIO = 1.404;

	/**
	 * The size of the gap between 2 pages.
	 */
	protected static final double PAGE_GAP = 0.025;

	private Sheet sheet;

	private StaffView staffView;

	/**
	 * This stays null until the first resize builds the pages.
	 */
	private List<PageView> pageViews;

	/**
	 * Creates a new instance with the passed sheet.
	 * 
	 * @param sheet
	 *            the sheet
	 */
	public SheetView(Sheet sheet) {
		this.sheet = sheet;
		staffView = new StaffView(sheet.getStaffs().size());
	}

	/**
	 * Gives back the index of the page as indicated by an actual position
	 * 
	 * @param actualPosition
	 *            the actual position
	 * @return the page number
	 */
	public synchronized int actualPosition(long actualPosition) {
		// This relies on the pages being in ascending position order. A position outside every
		// page gives a negative result, which is not a valid index.
		int page = Collections.binarySearch(pageViews, actualPosition);

		findMeasureAtPosition(page, actualPosition).setActualPosition(
                actualPosition);

		return page;
	}

	/**
	 * Adds played beats to the measure at the given actual position.
	 * 
	 * @param beat
	 *            the beats to add
	 * @param actualPosition
	 *            the actual position of the beat
	 */
	public synchronized void addPlayedBeat(Beat[] beat,
			long actualPosition) {
		// The position must fall inside a measure, because the helper returns null otherwise.
		findMeasureAtPosition(Collections.binarySearch(pageViews,
                actualPosition), actualPosition).addPlayedBeat(beat,
                actualPosition);
	}

	protected void carryOverMeasureView(MeasureView pPrevious, MeasureView pNext) {
	}

	/**
	 * Calculates and returns the translation needed for the given page to be in the center of the view port.
	 * 
	 * @param page
	 *            index of page to center
	 * @param viewPortWidth
	 *            the view port width
	 * @param viewPortHeight
	 *            the view port height
	 * @return the translation
	 */
	public synchronized Point centerPage(int page,
			double viewPortWidth,
			double viewPortHeight) {
		PageView pageView = getPageViews().get(page);

		// For example, a viewport width of 1200 and a page 700 wide at x 750 give (1200 - 700) / 2
		// - 750 = -500. The result is truncated to int.
		return new Point(
				(int) ((viewPortWidth - pageView.getWidth()) / 2 - pageView
						.getX()),
                (int) ((viewPortHeight - pageView.getHeight()) / 2 - pageView
						.getY()));
	}

	/**
	 * Clears the played beats on all pages.
	 */
	public synchronized void clearPlayedBeats() {
		for (PageView pageView : pageViews) {
			pageView.clearPlayedBeats();
		}
	}

	/**
	 * Finds and returns the measure on the given page that contains the actual position.
	 * 
	 * @return the {@link MeasureView}, or null if none matches
	 */
	private MeasureView findMeasureAtPosition(int page, long actualPosition) {
		PageView pageView = pageViews.get(page);
		for (RowView rowView : pageView.getRowViews()) {
			// The row span is checked first so that measures of other rows are skipped.
			if (rowView.getPosition().contains(actualPosition)) {
				for (MeasureView measureView : rowView.getMeasuresViews()) {
					if (measureView.getPosition().contains(actualPosition)) {
						return measureView;
					}
				}
			}
		}

		return null;
	}

	public List<PageView> getPageViews() {
		return pageViews;
	}

	/**
	 * Returns the sheet shown by this view.
	 * 
	 * @return the sheet
	 */
	public Sheet getSheet() {
		return sheet;
	}

	protected int getStaffCount() {
		return staffView.getNumberOfStaffs();
	}

	protected SheetView getSheetView() {
		return this;
	}

	/**
	 * Returns the staff view of this sheet.
	 * 
	 * @return the staff view
	 */
	public StaffView getStaffView() {
		return staffView;
	}

	@Override
	protected void layoutView(LayoutContext context) {
		double x = 0;
		// Half a gap goes above each page and the page height loses a full gap. A scale of 1000
		// gives pages 712.25 wide and 975 high at y 12.5, spaced 25 apart.
		double pg = context.getScale() * PAGE_GAP;
		double pg2 = pg / 2;

		for (PageView pageView : pageViews) {
			pageView.x = x;
			pageView.y = pg2;
			pageView.setSize(context.getScale() / RATIO,
					context.getScale() - pg);
			pageView.layout(context);

			x += pageView.getWidth() + pg;
		}
	}

	/**
	 * Renders the sheet while holding this view's lock.
	 * 
	 * @param context
	 *            the {@link RenderingContext}
	 */
	@Override
	public synchronized boolean render(RenderingContext context) {
		// Synchronized so that rendering does not overlap with resize or the position updates.
		return super.render(context);
	}

	@Override
	protected void renderView(RenderingContext context) {
		if (pageViews != null) {
			context.graphics.setColor(Color.BLACK);
			for (PageView pageView : pageViews) {
				pageView.render(context);
			}
		}
	}

	public synchronized void resize(LayoutContext context) {
		// Symbols are laid out again only when the context is not dirty.
		if (!context.dirty) {
			ViewBuilder.layoutSymbols(context);
		}
		// Pages are built once. Later resizes only lay them out again.
		if (pageViews == null) {
			pageViews = parent(ViewBuilder.build(sheet, context));
		}
		super.layout(context);

		// This needs at least one page. The width ends at the right edge of the last page.
		PageView lastPage = pageViews.get(pageViews.size() - 1);
		setSize(lastPage.getX() + lastPage.getWidth(), context.getScale());
	}

	/**
	 * Translates the view to the desired coordinates with the use of the given x and y coordinates.
	 * 
	 * @param x
	 *            the x coordinate to translate
	 * @param y
	 *            the y coordinate to translate
	 */
	public synchronized void translate(double x, double y) {
		// This only moves the view and does not lay it out again.
		super.location(x, y);
	}

}
