/*
 * Adds a scale factor, a staff number and a minimal-detail flag to the shared context for layout
 * work. The constructor chain defaults the scale to 1.0 and dirty to false.
 */
package com.mirevo.smt.core.view.context;

import com.mirevo.smt.config.Settings;
import com.mirevo.smt.core.view.SheetView;

public class LayoutContext extends Context
{
    private double scale;
    public int staff;
    public boolean minimal = false;  // The rendering "level of detail" required

    protected LayoutContext()
    {
        super();
    }

    public LayoutContext(SheetView aSheetView, Settings aSettings)
    {
        this(aSheetView, aSettings, 1.0);
    }

    public LayoutContext(SheetView aSheetView, Settings aSettings, double aScale)
    {
        this(aSheetView, aSettings, aScale, false);
    }

    public LayoutContext(SheetView aSheetView, Settings aSettings, double aScale, boolean aDirty)
    {
        super(aSheetView, aSettings, aDirty);

        scale = aScale;
    }

    public double getScale()
    {
        return scale;
    }

    /**
     * Multiplies a size by the context's scale, so 5 at scale 2.0 gives 10.
     */
    public double scale(double aSize)
    {
        return aSize * scale;
    }
}
