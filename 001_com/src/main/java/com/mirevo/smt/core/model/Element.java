package com.mirevo.smt.core.model;

/**
 * An element of a staff: a state or a beat.
 */
public interface Element {
}
