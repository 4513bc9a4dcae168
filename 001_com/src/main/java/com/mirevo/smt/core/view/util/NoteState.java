/*
 * Lists the display states of a note, each with the color it is drawn in, and ranks them by
 * declaration order.
 */
package com.mirevo.smt.core.view.util;

import java.awt.Color;

public enum NoteState
{
    ACTIVE(new Color(128, 192, 255)),
    LENGTH_NOT_SET(Color.LIGHT_GRAY),
    NOT_EQUAL(Color.RED),
    EQUAL_PITCH(new Color(224, 224, 0)),
    EQUAL(Color.GREEN.darker()),
    NORMAL(Color.BLACK);

    private Color color;

    NoteState(Color aColor)
    {
        color = aColor;
    }

    public Color getColor()
    {
        return color;
    }

    public static NoteState getHighestPriority(NoteState aStateColor1, NoteState aStateColor2)
    {
        // The lower ordinal wins, so the order of the constants is the priority: NOT_EQUAL against
        // EQUAL returns NOT_EQUAL. A tie returns the first argument.
        return aStateColor1.ordinal() <= aStateColor2.ordinal() ? aStateColor1 : aStateColor2;
    }
}
