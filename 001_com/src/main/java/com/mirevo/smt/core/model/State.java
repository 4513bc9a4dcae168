package com.mirevo.smt.core.model;

/**
 * A state of a staff (clef, key signature, time signature, tempo) that applies to the beats after it.
 */
public interface State extends Element {
}
