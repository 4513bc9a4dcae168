/*
 * Describes a half-open range [start, end) of positions for subclasses. It compares a position
 * with the range, tests whether the range contains it, and converts it to an offset from the
 * start.
 */
package com.mirevo.smt.core.view.util;

public abstract class Position implements Comparable<Long>
{
    public abstract long getStart();
    public abstract long getEnd();

    @Override
    public int compareTo(Long aPosition)
    {
        // Returns -1 at or after the end, 1 before the start, and 0 inside. For 10 to 20, 20 gives
        // -1, 9 gives 1 and 15 gives 0.
        return aPosition >= getEnd() ? -1 : aPosition < getStart() ? 1 : 0;
    }

    public boolean contains(long aPosition)
    {
        return aPosition >= getStart() && aPosition < getEnd();
    }

    public long getLength()
    {
        return getEnd() - getStart();
    }

    public short toView(long aPosition)
    {
        // The offset from start is narrowed to short, so for 10 to 20 position 15 gives 5. Offsets
        // outside -32768..32767 wrap.
        return (short) (aPosition - getStart());
    }

    @Override
    public String toString()
    {
        return getStart() + " to " + getEnd() + " [" + getLength() + "]";
    }

}
