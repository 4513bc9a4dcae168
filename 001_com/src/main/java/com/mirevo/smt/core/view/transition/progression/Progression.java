/*
 * Gives a value that grows with each progress() call until isComplete() turns true.
 */
package com.mirevo.smt.core.view.transition.progression;

public interface Progression
{
    double getValue();

    boolean isComplete();

    void progress();
}
