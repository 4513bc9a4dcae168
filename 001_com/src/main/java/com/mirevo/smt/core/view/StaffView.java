package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Clef;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.view.context.RenderingContext;

import java.awt.geom.Line2D;

/**
 * The shape of a staff. A staff stands for the five musical lines. Additionally the ledger lines above the first one
 * and below the last staff line are handled. The clef shape is related to this shape. This shape doesn't belong to the
 * scene graph of the view of a model.
 */
public class StaffView {

	/**
	 * Contains the number of lines within the staff.
	 */
	public static final int STAFF_LINES = 5;

	/**
	 * Contains the number of ledger lines above and below the staff lines.
	 */
	public static final int LEDGER_LINES = 3;

	/**
	 * Contains the number of total lines. It is the number of ledger lines above and below plus the staff lines.
	 */
	public static final int TOTAL_LINES = LEDGER_LINES * 2 + STAFF_LINES;

	/**
	 * Line of the most upper staff line with line distances.
	 */
	public static final int FIRST_STAFF_LINE = LEDGER_LINES * 2;

	/**
	 * Line of the middle line of the staff, is the one of the 3rd.
	 */
	public static final int MIDDLE_STAFF_LINE = FIRST_STAFF_LINE + 4;

	/**
	 * The last staff line.
	 */
	public static final int LAST_STAFF_LINE = FIRST_STAFF_LINE + 8;

	/**
	 * Contains the gap between the staff lines.
	 */
	public static final double LINE_GAP = 1.0 / 11;

	/**
	 * Contains the gap between staffs.
	 */
	public static final double LEDGER_GAP = 3.0 / 11;

	/**
	 * Contains the margin between the measure separators in the staff.
	 */
	public static final double MEASURE_SEPARATOR_MARGIN = 0.05;

	/**
	 * Contains the number of associated staffs the controller has to handle.
	 */
	private int numberOfStaffs;

	/**
	 * This holds y positions in half-gap steps for one staff, with lines on even indices and
	 * spaces on odd ones. The top staff line is at 6, the middle at 10 and the bottom at 14.
	 */
	private double[] lineTable;

	/**
	 * Contains the height of the staff.
	 */
	private double height;

	/**
	 * Contains the present clef state.
	 */
	private StateColumnView<ClefView> clefState;

	/**
	 * Contains the present key signature state.
	 */
	private StateColumnView<KeySignatureView> keySignatureState;

	private double scaledMeasureSeparatorMargin = 0;

	/**
	 * Constructs a new instance and sets the member variables.
	 * 
	 * @param pNumberOfStaffs
	 *            the number of associated staffs with this controller
	 */
	public StaffView(int pNumberOfStaffs) {
		numberOfStaffs = pNumberOfStaffs;

		// The array has 22 entries, two per line slot.
		lineTable = new double[TOTAL_LINES * 2];
	}

	/**
	 * Gets and returns the clef state.
	 * 
	 * @return the clef state
	 */
	public StateColumnView<ClefView> getClef() {
		return clefState;
	}

	/**
	 * Gets and returns the clef.
	 * 
	 * @param pStaff
	 *            indicates the staff where the clef should be returned from
	 * @return the clef
	 */
	public Clef getClef(int pStaff) {
		// This needs a clef state and an entry for pStaff.
		return clefState.views.get(pStaff).getState();
	}

	/**
	 * Gets and returns the height of the staff.
	 * 
	 * @return the height of the staff
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * Returns the key signature state.
	 * 
	 * @return the key signature state
	 */
	public StateColumnView<KeySignatureView> getKeySignature() {
		return keySignatureState;
	}

	/**
	 * Returns the line the passed line and staff is positioned on.
	 * 
	 * @param pStaff
	 *            the staff index
	 * @param pNote
	 *            the note
	 * @return the line
	 */
	public int getLine(int pStaff, Note pNote) {
		// A higher pitch gives a smaller index, which is higher on the page. A sum of 0 maps to
		// 14, the bottom line, and 8 maps to 6, the top line. Results outside 0 to 21 fall outside
		// the table.
		return LAST_STAFF_LINE
				- (pNote.getPitch() + getClef(pStaff)
						.getMiddleCeeOffset());
	}

	/**
	 * Returns the height of the gap of two staff lines.
	 * 
	 * @return the line gap
	 */
	public double getLineGap() {
		// Two half-gap steps make one full gap between lines.
		return lineTable[2] - lineTable[0];
	}

	/**
	 * Gets and returns the nearest space to the passed line.
	 * 
	 * @param pLine
	 *            the absolute line position
	 * @return the line index of the nearest space
	 */
	public int getNearestSpace(int pLine) {
		// An even index, which is a line, moves to the space just above it, e.g. 6 becomes 5.
		// Index 0 becomes -1.
		return ((pLine & 1) == 0) ? pLine - 1 : pLine;
	}

	/**
	 * Returns the number of associated staffs.
	 * 
	 * @return number of associated staffs
	 */
	public int getNumberOfStaffs() {
		return numberOfStaffs;
	}

	/**
	 * Returns the vertical position of the line that matches the passed index.
	 * 
	 * @param pLine
	 *            the index of the line
	 * @return the y position
	 */
	public double getPosition(int pLine) {
		return lineTable[pLine];
	}

	/**
	 * Gets and returns the value where the note and clef (holding the staff index) would hit the line.
	 * 
	 * @param pStaff
	 *            indicates the staff
	 * @param pNote
	 *            the note
	 * @return the hitting position
	 */
	public double getPosition(int pStaff, Note pNote) {
		return lineTable[getLine(pStaff, pNote)];
	}

	/**
	 * Gets and returns the position of the line of the staff.
	 * 
	 * @param pLine
	 *            the index of the line to get the position
	 * @param pNearestSpace
	 *            indicates if the process has to take care about the nearest space depending on line
	 * @return the position
	 */
	public double getPosition(int pLine, boolean pNearestSpace) {
		// Index 0 with pNearestSpace set looks up -1, which is outside the table.
		if (pNearestSpace && ((pLine & 1) == 0)) {
			return getPosition(pLine - 1);
		}

		return getPosition(pLine);
	}

	/**
	 * Returns the position of the staff index.
	 * 
	 * @param pStaff
	 *            the staff index
	 * @return the staff position
	 */
	public double getStaffPosition(int pStaff) {
		// Staffs are stacked at intervals of one staff height.
		return height * pStaff;
	}

	/**
	 * Returns the absolute height of all associated staffs.
	 * 
	 * @return the total height of the staff
	 */
	public double getTotalHeight() {
		return height * numberOfStaffs;
	}

	/**
	 * Calculates the line positions for the given total height of all staffs.
	 * 
	 * @param pHeight
	 *            the total height
	 */
	public void layout(double pHeight) {
		// Calculate the height of an 'line'
		double wLineGap = pHeight / (TOTAL_LINES * numberOfStaffs);
		// Set the height of the line and set the starting position
		double li = wLineGap / 2;
		// For example, a pHeight of 440 with 2 staffs gives a gap of 20 and a step of 10, filling
		// the table with 10, 20, ..., 220. The last entry equals the height of one staff.
		double h = li;

		for (int i = 0; i < (TOTAL_LINES * 2); i++) {
			lineTable[i] = h;
			h += li;
		}

		// Height of a single staff
		height = pHeight / numberOfStaffs;

		// Calculate scaled separator margin
		scaledMeasureSeparatorMargin = MEASURE_SEPARATOR_MARGIN * pHeight;
	}

	/**
	 * Returns the lower ledger line of the passend line and staff.
	 * 
	 * @param pStaff
	 *            the staff index
	 * @param pNote
	 *            the note
	 * @return the line, -1 if no line
	 */
	public int getLowerLedgerLine(int pStaff, Note pNote) {
		int wLine = getLine(pStaff, pNote);

		// Only notes below the bottom staff line have a lower ledger line, and the returned value
		// is the note's own line.
		if (wLine > LAST_STAFF_LINE) {
			return wLine;
		}

		return -1;
	}

	/**
	 * Returns the upper ledger line of the passend line and staff.
	 * 
	 * @param pStaff
	 *            the staff index
	 * @param pNote
	 *            the note
	 * @return the line, -1 if no line
	 */
	public int getUpperLedgerLine(int pStaff, Note pNote) {
		int wLine = getLine(pStaff, pNote);

		// Only notes above the top staff line have an upper ledger line.
		if (wLine < FIRST_STAFF_LINE) {
			return wLine;
		}

		return -1;
	}

	/**
	 * Draws the staff lines of all staffs across the width of the passed view.
	 * 
	 * @param view
	 *            the view whose width the staff lines span
	 * @param context
	 *            the {@link RenderingContext}
	 */
	public void render(LayoutView view, RenderingContext context) {
		Line2D wLine = new Line2D.Double();

		double yo = 0;

		for (int j = 0; j < numberOfStaffs; j++) {
			for (int i = 0; i < STAFF_LINES; i++) {
				// The five staff lines are the even indices 6 to 14, offset by the staff's
				// vertical position.
				double h = lineTable[FIRST_STAFF_LINE + (2 * i)] + yo;

				// The line ends one unit short of the view's width.
				wLine.setLine(0, h, view.getWidth() - 1, h);

				context.graphics.draw(wLine);
			}

			yo += height;
		}
	}

	/**
	 * Starting from first to last staff line draws a separator line at the specified position, either for beginnings
	 * or endings of measures.
	 * 
	 * @param pX
	 *            the horizontal position
	 * @param pY
	 *            the vertical position
	 * @param context
	 *            the {@link RenderingContext}
	 */
	public void renderSeparator(double pX, double pY, RenderingContext context) {
		// Set the first horizontal staff line
		double ms = getPosition(FIRST_STAFF_LINE);
		// Get the end line position and add the staff position
		double me = getStaffPosition(numberOfStaffs - 1)
				+ getPosition(LAST_STAFF_LINE);

		// The separator runs from the top line of the first staff to the bottom line of the last
		// staff. Coordinates are truncated to int.
		context.graphics.drawLine((int) pX, (int) (pY + ms),
				(int) pX, (int) (pY + me));
	}

	/**
	 * Draws a separator line at the specified position, measure separator margins are considered.
	 * 
	 * @param pX
	 *            the horizontal position
	 * @param pY
	 *            the vertical position
	 * @param context
	 *            the {@link RenderingContext}
	 */
	public void renderMeasureSeparatorWithMargin(double pX,
			double pY,
			RenderingContext context) {
		// The separator is moved left by the margin, which layout scales by the total height, e.g.
		// 22 for 440.
		renderSeparator(pX - scaledMeasureSeparatorMargin,
				pY, context);
	}

	/**
	 * Sets the current passed clef state.
	 * 
	 * @param pClef
	 *            the clef state
	 */
	public void setClef(StateColumnView pClef) {
		// The raw type is stored without a check on its views.
		clefState = pClef;
	}

	/**
	 * Sets the current sate of the key signature.
	 * 
	 * @param pKs
	 *            the state shape
	 */
	public void setKeysignature(StateColumnView pKs) {
		keySignatureState = pKs;
	}
}
