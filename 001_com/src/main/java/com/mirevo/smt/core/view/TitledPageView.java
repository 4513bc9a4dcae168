/*
 * First page of the sheet. It places the sheet's title, centered, above the rows and the author,
 * right-aligned, just beneath it, both as wide as a row, then lays out and draws the rows as a
 * plain page does.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;

import java.util.List;

/**
 * 
 * Another type of <code>page</code> view, exactly the same as its parent, but has
 * title tagged header.
 * 
 */
public class TitledPageView extends PageView {

	private static final double TITLE_MARGIN = 0.005;
	private static final float TITLE_SIZE = 0.04f;
	private static final float AUTHOR_SIZE = 0.01f;
	
	private AlignedView<TextView> title;
	private AlignedView<TextView> author;
	
	public TitledPageView(List<RowView> rows, Sheet sheet) {
		// Always page number 1; ViewBuilder creates this type only for the first page.
		super(rows, 1);
		this.title = parent(new TextView.AlignedBuilder()
			.text(sheet.getTitle())
			.size(TITLE_SIZE)
			.build());
		this.author = parent(new TextView.AlignedBuilder()
			.text(sheet.getAuthor())
			.size(AUTHOR_SIZE)
			.horizontalAlignment(AlignedView.HorizontalAlignment.RIGHT)
			.build());
	}
	
	@Override
	protected void layoutView(LayoutContext context) {
		// Title and author are placed only when the page lays itself out; the parent call below
		// lays out the rows in every case.
		if (shouldLayoutSelf(context)) {
			double xMargin = getWidth() * LEFT_RIGHT_MARGIN;
			double contentWidth = getRowWidth();
			
			title.location(xMargin, context.scale(TITLE_MARGIN));
			title.setSize(contentWidth, 0);
			title.layout(context);
			
			// The author starts right below the title, so the title must be laid out first to know
			// its height.
			author.location(xMargin, title.getY() + title.getHeight());
			author.setSize(contentWidth, 0);
			author.layout(context);
			
			// size the staff view to this page's row height
			context.staffView.layout(getRowHeight(context.staffView.getNumberOfStaffs()));
		}
		
		super.layoutView(context);
	}
	
	@Override
	protected void renderView(RenderingContext context) {
		// The page is drawn first, so the title and author are painted over it.
		super.renderView(context);
		
		title.render(context);
		author.render(context);
	}
	
}
