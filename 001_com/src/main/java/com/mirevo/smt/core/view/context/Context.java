/*
 * Holds the state shared by one pass over a sheet view: the sheet, its staff view, the settings
 * and a dirty flag that the subclasses pass through.
 */
package com.mirevo.smt.core.view.context;

import com.mirevo.smt.config.Settings;
import com.mirevo.smt.core.view.SheetView;
import com.mirevo.smt.core.view.StaffView;

public abstract class Context
{
    public SheetView sheetView;
    public StaffView staffView;

    public boolean dirty;
    public Settings settings;

    /**
     * Leaves every field at its default: null views and settings, and dirty false.
     */
    protected Context()
    {
    }

    public Context(SheetView aSheetView, Settings aSettings)
    {
        this(aSheetView, aSettings, false);
    }

    public Context(SheetView aSheetView, Settings aSettings, boolean aDirty)
    {
        sheetView = aSheetView;
        // staffView is derived once here and is null when no sheet view is given.
        staffView = sheetView != null ? sheetView.getStaffView() : null;
        dirty = aDirty;
        settings = aSettings;
    }
}
