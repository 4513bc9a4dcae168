/*
 * Named, mutable value holder and the base of every configuration property, with getType reporting
 * the runtime class of the current value.
 */
package com.mirevo.smt.config.library.property;

public class Property<T> {

    private String name;
    private T value;

    protected Property() {
    }

    public Property(String pName, T pValue) {
        name = pName;
        value = pValue;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends T> getType() {
        // Uses the value's runtime class, so a null value throws NullPointerException and a
        // subclass value reports the subclass.
        return (Class<? extends T>) value.getClass();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T pValue) {
        value = pValue;
    }

}
