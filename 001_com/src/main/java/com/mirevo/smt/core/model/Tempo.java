package com.mirevo.smt.core.model;

/**
 * A tempo in quarter notes per minute.
 */
public class Tempo implements State {

	private int value;

	private Tempo() {
	}

	public Tempo(int pValue) {
		value = pValue;
	}

	public int getValue() {
		return value;
	}
}
