/*
 * Base for views that keep their own bounds rectangle and compute it in layoutView, with width and
 * height read from that rectangle. layout is the entry point: in a non-dirty pass it always runs,
 * and in a dirty pass only when this view's DIRTY_LAYOUT state has a mark in its family. It clears
 * the mark, runs layoutView, prints any exception instead of passing it on, and reports whether it
 * ran. Subclasses usually call clearBounds and then addBounds per child, growing the rectangle to
 * the union of everything added.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.util.Symbol;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

/**
 * Class LayoutView
 */
public abstract class LayoutView extends View {
    /**
     * The rectangle is changed in place by setBounds(x, y, w, h), but replaced outright by
     * setBounds(Rectangle2D).
     */
    private Rectangle2D bounds = new Rectangle2D.Double();

    protected LayoutView() { }

    protected void addBounds(View view) {
        if (view == null) {
            return;
        }

        // getBounds returns the live field, so the union below changes it directly.
        Rectangle2D targetBounds = getBounds();
        // Rectangle2D.add forms the union, so after clearBounds the origin is always included.
        // Adding a child at (2, 3) of size 4 by 5 gives (0, 0, 6, 8).
        targetBounds.add(view.getBoundsAtOrigin());

        setBounds(targetBounds);
    }

    protected void addBounds(View[] views) {
        if (views != null) {
            for (View view : views) {
                addBounds(view);
            }
        }
    }

    protected void addBounds(Collection<? extends View> views) {
        if (views != null) {
            for (View view : views) {
                addBounds(view);
            }
        }
    }

    protected void addBounds(Shape shape) {
        if (shape == null) {
            return;
        }

        Rectangle2D targetBounds = getBounds();
        targetBounds.add(shape.getBounds2D());

        setBounds(targetBounds);
    }

    protected void addBounds(Shape[] shapes) {
        if (shapes != null) {
            for (Shape shape : shapes) {
                addBounds(shape);
            }
        }
    }

    protected void addBounds(Symbol symbol) {
        addBounds(symbol.getBounds());
    }

    protected void clearBounds() {
        setBounds(0, 0, 0, 0);
    }

    /**
     * @return
     */
    @Override
    protected Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * @return
     */
    @Override
    public double getHeight() {
        return getBounds().getHeight();
    }

    /**
     * @return
     */
    @Override
    public double getWidth() {
        return getBounds().getWidth();
    }

    /**
     * @override
     */
    @Override
    protected void markDirty() {
        super.markDirty();
        // Marking a layout view dirty also marks its layout, so the next dirty pass lays it out
        // again.
        getStateHierarchy(ViewStateHierarchy.Type.DIRTY_LAYOUT).mark();
    }

    /**
     * @param context
     * @return
     */
    protected boolean layout(LayoutContext context) {
        ViewStateHierarchy.State dirtyState = getStateHierarchy(ViewStateHierarchy.Type.DIRTY_LAYOUT);

        // The condition reduces to "not a dirty pass, or this view's family is marked".
        if ((!context.dirty) || (context.dirty && dirtyState.isFamilyMarked())) {
            // The mark is cleared before layoutView runs, so a mark set during layoutView itself
            // stays for the next pass.
            dirtyState.clear();

            if (shouldTraceLayout()) {
                System.out.println("BL: " + this);
            }
            try {
                layoutView(context);
            } catch (Exception ex) {
                System.err.println(
                        "! Exception in layoutView for: " + this);
                ex.printStackTrace();
            }
            if (shouldTraceLayout()) {
                System.out.println("AL: " + this);
            }

            // true is returned even if layoutView threw, because the attempt was made.
            return true;
        }

        return false;
    }

    /**
     * @param context
     */
    protected abstract void layoutView(LayoutContext context);

    protected void setHeight(double height) {
        // setHeight keeps x, y and width, changing only the height.
        setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), height);
    }

    protected void setWidth(double width) {
        setBounds(bounds.getX(), bounds.getY(), width, bounds.getHeight());
    }

    protected void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    protected void setBounds(double x, double y, double width, double height) {
        bounds.setRect(x, y, width, height);
    }

    protected void setSize(double pWidth, double pHeight) {
        // setSize keeps x and y, so the box grows from its current corner.
        setWidth(pWidth);
        setHeight(pHeight);
    }

    /**
     * @param context
     */
    protected boolean shouldLayoutSelf(LayoutContext context) {
        // Unlike layout, this checks only this view's own mark and not its family's.
        return context.dirty == false ||
                getStateHierarchy(ViewStateHierarchy.Type.DIRTY_LAYOUT).isMarked();
    }

    /**
     * @return
     */
    protected boolean shouldTraceLayout() {
        return false;
    }
}
