/*
 * Turns a sheet into pages of views in three passes: read the sheet into measure views holding
 * state and beat columns, pack the measures into rows no wider than the text width, then cut the
 * rows into pages with a titled first page. Views for model objects are found by reflection from
 * the model's class name. Symbol size is a static setting taken from the context scale before any
 * layout.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.model.TimeSignature;
import com.mirevo.smt.core.reader.SheetReader;
import com.mirevo.smt.core.reader.StaffReader;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.util.Symbol;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * View builder construct the main view class, which holds all sub views
 * on the hierarchy.
 * </p>
 * 
 */
public class ViewBuilder {

	protected static final String VIEW_PACKAGE = "com.mirevo.smt.core.view.";
    protected static final int STAFFS_PER_PAGE = 10;
	protected static final double SYMBOL_SIZE_RATIO = 31.9;
	
	protected static List<PageView> build(Sheet sheet, LayoutContext context) {
		// Set before any of the layout below runs.
		context.minimal = true;
		// Sized first, since the layouts that follow read symbol widths.
		layoutSymbols(context);
		return buildPageViews(sheet, buildRowViews(buildMeasureViews(sheet, context), context), context);
	}
	
	/**
	 * 
	 * 1st build the measure views, then its beats and state changes.
	 * 
	 */
	private static List<MeasureView> buildMeasureViews(Sheet sheet, LayoutContext context) {
		SheetReader reader = new SheetReader(sheet);
		
		List<MeasureView> newMeasureViews = new ArrayList<>();
		MeasureView measureView = createMeasureView(0, reader, newMeasureViews);
		
		while (reader.canRead()) {
			// State changes at the current position are added before the read advances, at an
			// offset from the measure start.
			measureView.addStateColumnViewsAtPosition((short) (reader.getPosition() - measureView.getPosition().getStart()), reader, false);
			reader.read();
			
			// process beats. sheet will be retained by a beat view and/or state column view.
			BeatView<?>[] beatViews = new BeatView<?>[context.staffView.getNumberOfStaffs()];
			for (int i = 0; i < reader.getStaffReaders().length; i++) {
				StaffReader staffReader = reader.getStaffReaders()[i];
				if (staffReader.getBeat() != null)
					beatViews[i] = (BeatView<?>) createView(staffReader.getBeat());
			}
			
			// Once the position reaches the measure end, a new measure begins where the old one
			// ends, so the beat at that position goes into the new measure.
			if (reader.getPosition() >= measureView.getPosition().getEnd())
				measureView = createMeasureView(measureView.getPosition().getEnd(), reader, newMeasureViews);
			
			reduceBeat(beatViews, (short) (reader.getPosition() - measureView.getPosition().getStart()), measureView);
		}
		
		for (MeasureView measure : newMeasureViews)
			measure.layout(context);
		
		return newMeasureViews;
	}
	
	/**
	 * 
	 * Organize the measure views on rows.
	 * 
	 */
	private static List<RowView> buildRowViews(List<MeasureView> measureViews, LayoutContext context) {
		double rowWidth = context.getScale() / SheetView.RATIO;
		// The text width is 90% of the row width; a row width of 500 leaves 450 for measures.
		double textWidth = rowWidth - (rowWidth * 0.1);
		
		RowViews rowViews = new RowViews(textWidth, context);
		
		for (MeasureView measureView : measureViews)
			rowViews.addMeasureView(measureView);
		
		rowViews.prepareLayout(context);
		
		return rowViews.toList();
	}

	/**
	 * 
	 * Organize the row views on pages.
	 * 
	 */
	private static List<PageView> buildPageViews(Sheet sheet, List<RowView> rowViews, LayoutContext context) {
		List<PageView> pageViews = new ArrayList<>();
		
		int staffsPerRow = context.staffView.getNumberOfStaffs();
		// at least one row per page, even when a row has more staffs than a page holds
		int staffsPerPage = Math.max(1, STAFFS_PER_PAGE / staffsPerRow);
		
		int beginRow = 0;
		// With 3 staffs per row a page holds 3 rows, so 7 rows become pages with rows 0-3, rows
		// 3-6 and a last page with row 6 alone.
		int endRow = staffsPerPage;
		int pageNumber = 1;
		
		while (endRow < rowViews.size()) {
			pageViews.add(createPageView(sheet, rowViews.subList(beginRow, endRow), pageNumber, context));
			
			beginRow = endRow;
			endRow += staffsPerPage;
			pageNumber++;
		}
		
		// Picks up the leftover rows; an empty row list yields no pages.
		if (beginRow < rowViews.size()) {
			endRow = rowViews.size();
			pageViews.add(createPageView(sheet, rowViews.subList(beginRow, endRow), pageNumber, context));
		}
		
		return pageViews;
	}

	/**
	 * 
	 * Allow for different types of <code>page</code> views.
	 * 
	 */
	private static PageView createPageView(Sheet sheet, List<RowView> rowViews, int pageNumber, LayoutContext context) {
		if (pageNumber == 1)
			return new TitledPageView(rowViews, sheet);
		else
			return new PageView(rowViews, pageNumber);
	}

	/**
	 * 
	 * Create and track the created measure views.
	 * 
	 */
	private static MeasureView createMeasureView(long measureStart, SheetReader reader, List<MeasureView> measureViews) {
		// The length comes from the time signature in effect, or from TimeSignature.DEFAULT when
		// none has been read.
		MeasureView measure = new MeasureView(measureStart, reader.getState(TimeSignature.class, TimeSignature.DEFAULT).getTotalLength());
		measureViews.add(measure);
		return measure;
	}
	
	/**
	 * 
	 * Adds one beat column view, holding the beat views of all staffs,
	 * at the given position of the measure view.
	 * 
	 */
	private static void reduceBeat(BeatView[] beatViews, short position, MeasureView measureView) {
		measureView.addColumnView(new BeatColumnView(beatViews, position));
	}
	
	public static View createView(Object modelObject) {
		try {
			String modelClassName = modelObject.getClass().getSimpleName();
			// Naming rule: a model of class Tempo maps to com.mirevo.smt.core.view.TempoView,
			// which needs a public constructor taking exactly that model class.
			Class<?> viewClass = View.class.getClassLoader().loadClass(VIEW_PACKAGE + modelClassName + "View");
			Constructor<?> constructor = viewClass.getConstructor(modelObject.getClass());
			return (View) constructor.newInstance(modelObject);
		} catch (java.lang.Exception e) {
			// Any reflection failure, including a constructor that throws, surfaces as this
			// unchecked ViewBuilder.Exception; the catch names java.lang.Exception in full because
			// the nested class shadows it.
			throw new Exception("Error creating view object for model: '" + modelObject.getClass().getName() + "'", e);
		}
	}
	
	protected static void layoutSymbols(LayoutContext context) {
        // A scale of 319 gives a symbol size of 10.
        Symbol.size(context.getScale() / SYMBOL_SIZE_RATIO);
    }

    /**
     * 
     * Organize the measure views on rows.
     * 
     */
	private static class RowViews {
		
		private List<RowView> rowViews = new ArrayList<>();
		
		private double maximumWidth;
		
		private LayoutContext layoutContext;
		
		public RowViews(double maximumWidth, LayoutContext layoutContext) {
			this.maximumWidth = maximumWidth;
			this.layoutContext = layoutContext;
			// Starts with one empty row, so currentRowView always has a row to return.
			this.rowViews.add(new RowView());
		}
		
		public void addMeasureView(MeasureView measureView) {
			// When the row rejects a measure: if the row is still empty the measure does not fit
			// even there, so it is split in two and each half is added again, possibly splitting
			// further; otherwise a new row is opened and the measure is retried there.
			if (!currentRowView().addMeasureView(measureView, maximumWidth, layoutContext)) {
				if (!currentRowView().hasMeasuresViews()) {
					System.out.println("- Split: " + measureView);
					MeasureView[] splitMeasureViews = measureView.split();
					addMeasureView(splitMeasureViews[0]);
					addMeasureView(splitMeasureViews[1]);
				} else {
					newRowView();
					addMeasureView(measureView);
				}
			}
		}
		
		protected RowView currentRowView() {
			return rowViews.get(rowViews.size() - 1);
		}
		
		protected RowView newRowView() {
			RowView rowView = new RowView();
			rowViews.add(rowView);
			return rowView;
		}
		
		public void prepareLayout(LayoutContext context) {
			for (RowView rowView : rowViews) {
				for (MeasureView measureView : rowView.getMeasuresViews())
					measureView.layout(context);
				// Measures are laid out before each row computes its width proportion against the
				// maximum width.
				rowView.calculateLayoutWidthProportion(maximumWidth, context);
			}
		}
		
		public List<RowView> toList() {
			return rowViews;
		}
		
	}

	public static class Exception extends RuntimeException {

		public Exception() {
		}
		
		public Exception(String message) {
			super(message);
		}

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
		
		public Exception(Throwable cause) {
			super(cause);
		}
		
	}
	
}
