/*
 * A Metal Ocean theme that paints controls and menus faint blue and windows white, and serves one
 * plain 11-point SansSerif font for the control, menu, system, user, sub-text and window-title
 * fonts. It also adds UIDefaults entries for combo boxes, text areas, alternating ledger rows and
 * plain and bold theme fonts.
 */
package kjui.swing;

import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.OceanTheme;

/**
 * The Ocean theme with a face lift & sensible font
 * 
 */
public class CustomOceanTheme extends OceanTheme {
	private static final ColorUIResource FAINT_BLUE = new ColorUIResource(
			0xF0F0FF);
	private static final ColorUIResource FAINT_BLUE_2 = new ColorUIResource(
			0xE0E8FF);
	private static FontUIResource THEME_FONT = new FontUIResource(new Font(
			"SansSerif", Font.PLAIN, 11));

	public void addCustomEntriesToTable(UIDefaults table) {
		// Ocean's entries go in first, so the pairs below replace any that have the same key.
		super.addCustomEntriesToTable(table);
		// A flat array of alternating keys and values. The bold font is derived from the shared
		// plain one, so both have the same family and size.
		Object[] defaults = { "ComboBox.background", getWhite(),
				"TextArea.background", getWhite(), "Ledger.even.color",
				getWhite(), "Ledger.odd.color", FAINT_BLUE_2,
				"Theme.font.plain", THEME_FONT, "Theme.font.bold",
				THEME_FONT.deriveFont(Font.BOLD) };
		table.putDefaults(defaults);
	}

	public FontUIResource getControlTextFont() {
		return THEME_FONT;
	}

	public FontUIResource getMenuTextFont() {
		return THEME_FONT;
	}

	public String getName() {
		return "KjuiCustomOcean";
	}

	public ColorUIResource getControl() {
		return FAINT_BLUE;
	}

	public ColorUIResource getMenuBackground() {
		return FAINT_BLUE;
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

}
