package com.mirevo.smt.core.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A staff: its states and beats in order.
 */
public class Staff {

	/**
	 * States and beats; a state applies to the beats after it.
	 */
	@SuppressWarnings("rawtypes")
	private List elements = new ArrayList();

	public Staff() {
	}

	/**
	 * @return the states and beats (the live list)
	 */
	@SuppressWarnings("rawtypes")
	public List getElements() {
		return elements;
	}

	@SuppressWarnings("unchecked")
	public void addBeat(Beat pBeat) {
		elements.add(pBeat);
	}

	public void addRest(Rest pRest) {
		addBeat(new RestBeat(pRest));
	}

	public void addNotes(Note[] pNotes) {
		addBeat(new NoteBeat(Arrays.asList(pNotes)));
	}
}
