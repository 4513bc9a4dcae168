/*
 * Carries the Graphics2D used for drawing, plus two counters, and lets drawing code change the pen
 * color temporarily. setColor saves the color that was in place before the first change, and
 * clearColor restores it.
 */
package com.mirevo.smt.core.view.context;

import com.mirevo.smt.config.Settings;
import com.mirevo.smt.core.view.SheetView;

import java.awt.Color;
import java.awt.Graphics2D;

public class RenderingContext extends Context
{
    public final Graphics2D graphics;
    private Color oldColor;
    /**
     * The counters start at 0 and are only read or written by other code.
     */
    public int rendered = 0;
    public int renderable = 0;

    public RenderingContext(Graphics2D aGraphics, SheetView aSheetView, Settings aSettings)
    {
        this(aGraphics, aSheetView, aSettings, false);
    }

    public RenderingContext(Graphics2D aGraphics, SheetView aSheetView, Settings aSettings, boolean aDirty)
    {
        super(aSheetView, aSettings, aDirty);

        graphics = aGraphics;
    }

    /**
     * Restores the saved color once and forgets it, so a second call does nothing until setColor
     * changes the color again.
     */
    public void clearColor()
    {
        if (oldColor != null)
        {
            graphics.setColor(oldColor);

            oldColor = null;
        }
    }

    public void setColor(Color aColor)
    {
        // Does nothing when the requested color is already current, so no original is saved in
        // that case.
        if (!aColor.equals(graphics.getColor()))
        {
            // Only the first change is saved, so after red and then blue, clearColor returns to
            // the color from before red.
            if (oldColor == null)
            {
                oldColor = graphics.getColor();
            }

            graphics.setColor(aColor);
        }
    }
}
