/*
 * Base for sheet generators that registers shared defaults: tempo 70, range C3 to C5, quarter-note
 * length, 32 beats and no semitones.
 */
package com.mirevo.smt.generator;

import com.mirevo.smt.config.library.property.PropertyList;
import com.mirevo.smt.core.model.Duration;
import com.mirevo.smt.core.model.Note;

public abstract class AbstractSheetGenerator extends SheetGenerator {

    @Override
    @SuppressWarnings("unchecked")
    protected void initializeProperties(PropertyList pProperties) {
        pProperties.add("abstractTempo", 70);
        pProperties.add("abstractLowestNote", new Note('C', 3));
        pProperties.add("abstractHighestNote", new Note('C', 5));
        // 32 in 1/128 of a whole note, a quarter note.
        pProperties.add("abstractNoteLength", new Duration(32));
        pProperties.add("abstractBeatCount", 32);
        pProperties.add("abstractUseSemitones", false);
    }

}
