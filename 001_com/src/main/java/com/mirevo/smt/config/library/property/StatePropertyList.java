/*
 * Property list whose entries are StateProperty objects, each holding the item as its state and a
 * selection flag as its value. getSelectedProperties returns the items whose flag is set, in
 * insertion order.
 */
package com.mirevo.smt.config.library.property;

import java.util.ArrayList;
import java.util.List;

public class StatePropertyList<T> extends PropertyList<T> {

    protected StatePropertyList() {
    }

    public StatePropertyList(String pName) {
        super(pName);
    }

    @Override
    public void add(String pName, T pValue) {
        // The two-argument add marks the item selected.
        add(pName, pValue, true);
    }

    public void add(String pName, T pValue, boolean pSelected) {
        addProperty(new StateProperty(pName, pSelected, pValue));
    }

    @SuppressWarnings("unchecked")
    public List<T> getSelectedProperties() {
        List<T> wSelected = new ArrayList<>();
        for (Property<?> wProperty : this) {
            // The cast assumes every entry was added through add; any other property type added
            // via addProperty throws ClassCastException here.
            StateProperty wState = (StateProperty) wProperty;
            if (wState.getValue()) {
                wSelected.add((T) wState.getState());
            }
        }
        return wSelected;
    }

}
