/*
 * A variant of the Metal Ocean theme that makes controls, menus and windows white and uses one
 * 11-point SansSerif font for all text. It adds extra UIManager defaults for tabs, scroll bars,
 * borders and the ledger row colors that LedgerListPanel reads. It also shares its borders and
 * border color with other UI code through getInstance, which works only once this theme is the
 * current Metal theme.
 */
package com.mirevo.smt.ui.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

public class SMTOceanTheme extends OceanTheme {
	private static final ColorUIResource FAINT_BLUE = new ColorUIResource(0xdde8f3);
	/**
	 * All text font getters return this font. The bold variant is derived in
	 * addCustomEntriesToTable.
	 */
	private static final FontUIResource THEME_FONT = new FontUIResource(new Font("SansSerif", Font.PLAIN, 11));

	private Border defaultBorder = BorderFactory.createLineBorder(getDefaultBorderColor());
	private Border marginsBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
	/**
	 * A 1-pixel line plus a 7-pixel band in the window background makes 8 pixels in all, the same
	 * as the plain 8-pixel margins.
	 */
	private Border marginsWithLineBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getDefaultBorderColor()),
			BorderFactory.createMatteBorder(7, 7, 7, 7, getWindowBackground()));

	public void addCustomEntriesToTable(UIDefaults pTable) {
		super.addCustomEntriesToTable(pTable);
		// Alternating key and value pairs. Ledger.even.color and Ledger.odd.color give white and
		// FAINT_BLUE ledger rows.
		Object[] wDefaults = {"ComboBox.background", getWhite(), "TextArea.background", getWhite(), "Ledger.even.color", getWhite(),
				"Ledger.odd.color", FAINT_BLUE, "Theme.font", THEME_FONT, "Theme.bold.font", THEME_FONT.deriveFont(Font.BOLD),
				"TabbedPane.borderHightlightColor", getPrimaryControl(), "TabbedPane.selected", FAINT_BLUE,
				"TabbedPane.selectHighlight", getWhite(), "TabbedPane.unselectedBackground", getWhite(),
				"TabbedPane.contentBorderInsets", new Insets(1, 1, 1, 1), "TabbedPane.shadow", getPrimaryControl(),
				"TabbedPane.darkShadow", getPrimaryControl(), "ScrollPane.border", defaultBorder, "ComboBox.border",
				BorderFactory.createEmptyBorder(), "ComboBox.padding", new Insets(0, 0, 0, 0), "TextField.border", defaultBorder,
				"List.cellNoFocusBorder", BorderFactory.createEmptyBorder(), "ScrollBar.border", defaultBorder, "ScrollBar.shadow",
				getWhite(), "ScrollBar.highlight", getWhite(), "ScrollBar.darkShadow", getWhite(), "ScrollBar.thumbShadow", getWhite(),
				"ScrollBar.thumbHighlight", getWhite(), "ScrollBar.trackHighlight", getWhite(), "SplitPaneDivider.border", BorderFactory.createEmptyBorder()};
		pTable.putDefaults(wDefaults);
	}

	public FontUIResource getControlTextFont() {
		return THEME_FONT;
	}

	public FontUIResource getMenuTextFont() {
		return THEME_FONT;
	}

	public String getName () {
		return "SMTOcean";
	}

	public ColorUIResource getControl () {
		return getWhite();
	}

	public ColorUIResource getMenuBackground() {
		return getWhite();
	}

	public FontUIResource getSubTextFont() {
		return THEME_FONT;
	}

	public FontUIResource getSystemTextFont() {
		return THEME_FONT;
	}

	public FontUIResource getUserTextFont() {
		return THEME_FONT;
	}

	public ColorUIResource getWindowBackground() {
		return getWhite();
	}

	public FontUIResource getWindowTitleFont() {
		return THEME_FONT;
	}

	public Border getMargins() {
		return marginsBorder;
	}

	public Border getMarginsWithBorder() {
		return marginsWithLineBorder;
	}

	/**
	 * Ocean's primary control color, used for the line borders here and in the ledger and property
	 * panels.
	 */
	public Color getDefaultBorderColor() {
		return getPrimaryControl();
	}

	public static final SMTOceanTheme getInstance() {
		// Casts whatever theme Metal currently uses, so it throws ClassCastException unless an
		// SMTOceanTheme was set as the current theme first.
		return (SMTOceanTheme)MetalLookAndFeel.getCurrentTheme();
	}
}
