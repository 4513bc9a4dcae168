package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.RenderingContext;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

public class ViewSupport
{
    private static final Color[] DEPTH_COLORS = {Color.BLACK, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.ORANGE, Color.RED, Color.MAGENTA, Color.PINK, Color.GRAY, Color.LIGHT_GRAY};

    protected static Color getColorBasedOnDepth(View aView)
    {
        // A root view has depth 1, so it gets BLUE, and the colours repeat every 11 levels.
        return DEPTH_COLORS[getDepth(aView) % DEPTH_COLORS.length];
    }

    /**
     * Flattens Views, View arrays and Collections into one list. Any other argument, including
     * null, is ignored. Collection contents are not type-checked, and null array elements are
     * kept.
     */
    protected static Collection<View> children(Object... aChildren)
    {
        Collection<View> oChildren = new ArrayList<>();

        for (Object oChild : aChildren)
        {
            if (oChild instanceof View)
            {
                oChildren.add((View) oChild);
            }
            else if (oChild instanceof View[])
            {
                childrenArray((View[]) oChild, oChildren);
            }
            else if (oChild instanceof Collection)
            {
                oChildren.addAll((Collection<View>) oChild);
            }
        }

        return oChildren;
    }

    private static void childrenArray(View[] aChildren, Collection<View> aCollector)
    {
        for (View wChild : aChildren)
        {
            aCollector.add(wChild);
        }
    }

    private static void childrenIterable(Iterable<View> aChildren, Collection<View> aCollector)
    {
        for (View wChild : aChildren)
        {
            aCollector.add(wChild);
        }
    }

    private static int getDepth(View aView)
    {
        int wDepth = 0;
        while (aView != null)
        {
            aView = aView.getParent();
            wDepth++;
        }

        return wDepth;
    }

    /**
     * Returns the topmost ancestor, so every view in one tree shares a lock. Null input gives
     * null.
     */
    protected static Object getLock(View aView)
    {
        Object wLock = null;

        while (aView != null)
        {
            wLock = aView;

            aView = aView.getParent();
        }

        return wLock;
    }

    protected static void renderDebugBounds(View aView, RenderingContext aContext)
    {
        // Draws only with debugBounds on. If debugDirty is also on, it draws only in a dirty pass.
        if (aContext.settings.debugBounds && ((!aContext.settings.debugDirty) || (aContext.settings.debugDirty && aContext.dirty)))
        {
            Color wBoundsColor = aView.getBoundsColor();

            if (wBoundsColor != null)
            {
                aContext.setColor(wBoundsColor);
                aContext.graphics.draw(aView.getBoundsAtOrigin());

                // An 8-pixel circle at the view's x and y, truncated to int.
                aContext.graphics.drawOval((int) aView.getX(), (int) aView.getY(), 8, 8);

                // Restores the colour that was current before setColor.
                aContext.clearColor();
            }
        }
    }
}
