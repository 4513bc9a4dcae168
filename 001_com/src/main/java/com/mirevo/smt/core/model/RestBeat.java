package com.mirevo.smt.core.model;

/**
 * A beat holding one rest; the rest is also its limit.
 */
public class RestBeat extends Beat {

	private Rest rest;

	private RestBeat() {
	}

	public RestBeat(Rest pRest) {
		rest = pRest;
	}

	public Rest getRest() {
		return rest;
	}

	@Override
	public Duration getLimit() {
		return rest;
	}

	/**
	 * A rest beat holds exactly one duration, so every index gives the rest.
	 */
	@Override
	public int getDurationCount() {
		return 1;
	}

	@Override
	public Duration getDuration(int pIndex) {
		return rest;
	}

	@Override
	public boolean isRest() {
		return true;
	}
}
