/*
 * Provides shared borders plus theme colours and fonts for the UI. The two border constants are
 * built once, when the class loads. Colours and fonts are read from UIManager keys or from the
 * current Metal theme. initializeTheme must install the theme first, because the matte and window
 * colour getters cast the current theme to CustomOceanTheme and would throw ClassCastException
 * under any other theme.
 */
package kjui.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import kjui.swing.CustomOceanTheme;

public class ThemeHelper {

    public static final Border BORDER_ETCHED_WITH_MARGINS =
            createEtchedBorderWithMargin();
    public static final Border BORDER_MARGINS = createMarginsBorder();

    /**
     * Layers an 8-pixel outer gap, an etched line, and 8 pixels of inner padding on every side.
     */
    private static Border createEtchedBorderWithMargin() {
        Border innerBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(8, 8, 8, 8),
                BorderFactory.createEtchedBorder());
        return BorderFactory.createCompoundBorder(innerBorder,
                BorderFactory.createEmptyBorder(8, 8, 8, 8));
    }

    private static Border createMarginsBorder() {
        // Margins are top 8, left 12, bottom 12 and right 12 pixels.
        return BorderFactory.createEmptyBorder(8, 12, 12, 12);
    }

    public static Border createTitleBorder() {
        // The titled border starts with an empty title, so callers set the text later.
        return BorderFactory.createTitledBorder("");
    }

    protected static MetalTheme createDefaultTheme() {
        return new CustomOceanTheme();
    }

    public static Color getLedgerEvenColor() {
        // UIManager returns null if the theme has not put this key in the defaults.
        return UIManager.getColor("Ledger.even.color");
    }

    public static Color getLedgerOddColor() {
        return UIManager.getColor("Ledger.odd.color");
    }

    public static Color getMatteBorderColor() {
        return ((CustomOceanTheme) MetalLookAndFeel.getCurrentTheme()).
                getPrimaryControl();
    }

    public static Font getThemeFont() {
        return UIManager.getFont("Theme.font.plain");
    }

    public static Font getThemeFontBold() {
        return UIManager.getFont("Theme.font.bold");
    }

    public static Color getWindowBackgroundColor() {
        return ((CustomOceanTheme) MetalLookAndFeel.getCurrentTheme()).
                getWindowBackground();
    }

    public static void initializeTheme() {
        // Takes effect for components created after the Metal look and feel is (re)applied.
        MetalLookAndFeel.setCurrentTheme(createDefaultTheme());
    }


} // ThemeHelper
