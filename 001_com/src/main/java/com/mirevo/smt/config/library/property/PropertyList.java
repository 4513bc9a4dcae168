/*
 * Ordered list of named properties that is itself a Property, so lists can nest inside lists. Its
 * value is the backing ArrayList, and every lookup by name is a linear scan.
 */
package com.mirevo.smt.config.library.property;

import java.util.ArrayList;
import java.util.Iterator;

public class PropertyList<T> extends Property<ArrayList<Property<T>>> implements Iterable<Property<T>> {

    protected PropertyList() {
    }

    public PropertyList(String pName) {
        super(pName, new ArrayList<Property<T>>());
    }

    public void add(String pName, T pValue) {
        addProperty(new Property<T>(pName, pValue));
    }

    @SuppressWarnings("unchecked")
    public void addProperty(Property<?> pProperty) {
        // The cast is unchecked, so any property, even a nested list, is accepted; a caller of get
        // must know which type is stored under a name.
        getValue().add((Property<T>) pProperty);
    }

    public T get(String pName) {
        // Throws NullPointerException when no property has that name.
        return getProperty(pName).getValue();
    }

    public Property<T> getProperty(String pName) {
        // Returns the first match, so a duplicate name hides later entries; null when none
        // matches.
        for (Property<T> wProperty : this) {
            if (wProperty.getName().equals(pName)) {
                return wProperty;
            }
        }
        return null;
    }

    public boolean isEnabled(String pName) {
        // Throws ClassCastException if the value is not a Boolean, NullPointerException if the
        // name is missing or the value is null.
        return ((Boolean) get(pName)).booleanValue();
    }

    @Override
    public Iterator<Property<T>> iterator() {
        return getValue().iterator();
    }

}
