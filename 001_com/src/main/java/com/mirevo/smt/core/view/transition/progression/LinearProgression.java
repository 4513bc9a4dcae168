/*
 * Advances a value from 0.0 to 1.0 by a fixed step for each call.
 */
package com.mirevo.smt.core.view.transition.progression;

public class LinearProgression implements Progression
{
    private double interval;
    /**
     * Starts at 0.0.
     */
    private double value;

    public LinearProgression(double aInterval)
    {
        interval = aInterval;
    }

    @Override
    public double getValue()
    {
        return value;
    }

    @Override
    public boolean isComplete()
    {
        return (value >= 1.0);
    }

    @Override
    public void progress()
    {
        if (!isComplete())
        {
            // Capped at 1.0, so a step of 0.25 completes after four calls, 0.25, 0.5, 0.75 and
            // 1.0. A zero or negative step never completes.
            value = Math.min(1.0, value + interval);
        }
    }
}
