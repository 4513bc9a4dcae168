/*
 * A separate class, so it never equals a plain Duration of equal length.
 */
package com.mirevo.smt.core.model;

/**
 * A rest.
 */
public class Rest extends Duration {

	public Rest() {
	}

	public Rest(int pLength) {
		super(pLength);
	}
}
