package com.mirevo.smt.config.library.property;

/**
 * An entry of a StatePropertyList: its value is the selection flag (edited as a Boolean), its state the value
 * selected. The state is kept in an Object field, so that nested types such as Chord.Type are written as the
 * text of a typed element and read back.
 */
public class StateProperty extends Property<Boolean> {

    private Object state;

    protected StateProperty() {
    }

    public StateProperty(String pName, Boolean pSelected, Object pState) {
        super(pName, pSelected);
        state = pState;
    }

    public Object getState() {
        return state;
    }

}
