/*
 * Moves a point from a start to an end position under a Progression. Each transition() advances
 * the progression and sends the interpolated point to the listener. Callers repeat transition()
 * while isTransitioning() is true.
 */
package com.mirevo.smt.core.view.transition;

import com.mirevo.smt.core.view.transition.progression.Progression;

import java.awt.Point;
import java.awt.geom.Point2D;

public class Transition
{
    private Point2D.Double origin;
    private Point2D.Double distance;

    private Progression progression;
    private Listener listener;

    public Transition(Point aStart, Point aEnd, Progression aProgression, Listener aListener)
    {
        // Copies integer points into double points and delegates.
        this(new Point2D.Double(aStart.getX(), aStart.getY()), new Point2D.Double(aEnd.getX(), aEnd.getY()), aProgression, aListener);
    }

    public Transition(Point2D aStart, Point2D aEnd, Progression aProgression, Listener aListener)
    {
        origin = new Point2D.Double(aStart.getX(), aStart.getY());
        // Stores the end as an offset from the start, so each step needs only one multiply-add per
        // axis.
        distance = new Point2D.Double(aEnd.getX() - aStart.getX(), aEnd.getY() - aStart.getY());

        progression = aProgression;

        listener = aListener;
    }

    public boolean isTransitioning()
    {
        return !progression.isComplete();
    }

    public void transition()
    {
        progression.progress();

        // Point is origin plus distance times progress: from (0,0) to (10,20) at 0.25 this gives
        // (2.5,5). The progression advances before the point is computed, so the first point is
        // never the start itself.
        notify(new Point2D.Double(origin.x + (distance.x * progression.getValue()), origin.y + (distance.y * progression.getValue())));
    }

    private void notify(Point2D.Double aPoint)
    {
        listener.transition(aPoint);
    }

    public interface Listener
    {
        void transition(Point2D.Double aPoint);
    }
}
