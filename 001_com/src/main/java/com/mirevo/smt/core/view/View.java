/*
 * Base of every view. It holds a location relative to the parent and a parent link, and it runs
 * the rendering steps that subclasses complete through renderView. Linking a child through
 * parent() marks it dirty; render() then checks the dirty state hierarchy and the clip, and
 * translates to the view's location so that each renderView draws in local coordinates.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.RenderingContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;

/**
 * <p>
 * Basic abstraction that will retain an object graphics on Sheet Music Typing
 * framework.
 * </p>
 * 
 */
public abstract class View {

	// location
	
	protected double x;
	/**
	 * x and y are offsets within the parent's coordinate space, because render translates the
	 * graphics by them before a view and its children draw.
	 */
	protected double y;
	
	// parent
	
	private View parent;
	
	protected byte state;

	protected View() {}

	protected boolean contains(Point2D point) {
		return getBoundsAtOrigin().contains(point);
	}
	
	// get bounds
	
	protected Rectangle2D getBounds() {
		// Local bounds starting at (0, 0); subclasses may return bounds with an offset origin.
		return new Rectangle2D.Double(0, 0, getWidth(), getHeight());
	}
	
	protected Rectangle2D getBoundsAtOrigin() {
		// Moves the local bounds by the location: a view at (10, 5) with bounds (-2, 0, 4, 3)
		// yields (8, 5, 4, 3).
		Rectangle2D boundsAtOrigin = new Rectangle2D.Double();
		Rectangle2D bounds = getBounds();
		boundsAtOrigin.setRect(getX() + bounds.getX(), getY() + bounds.getY(), bounds.getWidth(), bounds.getHeight());
		return boundsAtOrigin;
	}

	protected Color getBoundsColor() {
		return ViewSupport.getColorBasedOnDepth(this);
	}
	
	protected Collection<? extends View> getChildren() {
		return Collections.emptyList();
	}
	
	protected ViewStateHierarchy.State getStateHierarchy(ViewStateHierarchy.Type stateType) {
		return stateType.create(this);
	}
	
	public abstract double getHeight();

	// get parent

	protected View getParent() {
		return parent;
	}
	
	public abstract double getWidth();

	// get point
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}

	// intersect
	
	protected boolean intersects(View other) {
		return getBoundsAtOrigin().intersects(other.getBoundsAtOrigin());
	}
	
	protected boolean intersects(Shape shape2D) {
		return shape2D.intersects(getBoundsAtOrigin());
	}

	// location

	protected void location(double x, double y) {
		this.x = x;
		this.y = y;
	}

	protected void markDirty() {
		getStateHierarchy(ViewStateHierarchy.Type.DIRTY_VIEW).mark();
	}

	protected boolean notClipped(RenderingContext context) {
		// A null clip means the whole surface is drawable, so every view passes.
		return context.graphics.getClip() == null || intersects(context.graphics.getClip());
	}

	protected <T extends View> T parent(T view) {
		// Null children are skipped, which also covers null entries given to the array and
		// iterable variants.
		if (view != null)
			((View) view).setParent(this);
		return view;
	}

	protected <T extends View> T[] parent(T[] views) {
		for (T view : views)
			parent(view);
		return views;
	}

	protected <S extends Iterable<T>, T extends View> S parent(S views) {
		for (T view : views)
			parent(view);
		return views;
	}

	// dirty

	private void setParent(View newParent) {
		parent = newParent;
		// Reparenting marks the view dirty, so a later dirty-only render repaints it.
		markDirty();
	}

	protected void setX(double x) {
		this.x = x;
	}

	protected void setY(double y) {
		this.y = y;
	}
	
	// render

	protected boolean render(RenderingContext context) {
		// Counts every visit, while rendered counts only the views actually drawn.
		context.renderable++;
		ViewStateHierarchy.State dirtyState = getStateHierarchy(ViewStateHierarchy.Type.DIRTY_VIEW);
		// In dirty mode only views whose state family is marked are visited, and the mark is
		// cleared before drawing.
		if (!context.dirty || (context.dirty && dirtyState.isFamilyMarked())) {
			dirtyState.clear();
			if (notClipped(context)) {
				translate(context);
				try {
					renderView(context);
				} catch (Exception e) {
					System.err.println("! Exception in renderView for: " + this);
					e.printStackTrace();
				}
				untranslate(context);
				ViewSupport.renderDebugBounds(this, context);
				context.rendered++;
			}
			// Returns true even when clipped: the view was due to render but was not visible.
			return true;
		}
		return false;
	}

	protected abstract void renderView(RenderingContext context);

	// should

	protected boolean shouldRenderSelf(RenderingContext context) {
		// Unlike render, this checks only this view's own mark, not its family's.
		return !context.dirty || getStateHierarchy(ViewStateHierarchy.Type.DIRTY_VIEW).isMarked();
	}

	protected void stateChange(ViewStateHierarchy.Type type, byte state, View caller) {
	}

	protected void translate(RenderingContext context) {
		context.graphics.translate(getX(), getY());
	}
	
	protected void untranslate(RenderingContext context) {
		context.graphics.translate(-getX(), -getY());
	}

	@Override
	public String toString() {
		Rectangle2D bounds = getBoundsAtOrigin();
		return "{ " + getClass().getSimpleName() +
				" L[x:" + getX() + ",y:" + getY() + "]" +
				" B[x:" + bounds.getX() + ",y:" + bounds.getY() + ",w:" + bounds.getWidth() + ",h:" + bounds.getHeight() + "]" +
				" #" + Integer.toHexString(hashCode()) + " }";
	}
	
}
