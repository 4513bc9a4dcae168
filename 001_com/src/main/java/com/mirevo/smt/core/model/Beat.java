package com.mirevo.smt.core.model;

/**
 * A beat of a staff: the durations that start at the same position.
 */
public abstract class Beat extends Model {

	/**
	 * A length that ends the beat before its durations end, or null.
	 */
	private Duration limit;

	protected Beat() {
	}

	public Duration getLimit() {
		return limit;
	}

	public void setLimit(Duration pLimit) {
		limit = pLimit;
		fireEvent(Event.LENGTH_CHANGED);
	}

	/**
	 * @return the length until the next beat, in 1/128 of a whole note
	 */
	public int getMinimumLength() {
		int wLength = Integer.MAX_VALUE;
		for (int i = 0; i < getDurationCount(); i++) {
			wLength = Math.min(wLength, getDuration(i).getLength());
		}
		if (getLimit() != null) {
			wLength = Math.min(wLength, getLimit().getLength());
		}
		return wLength;
	}

	public abstract int getDurationCount();

	public abstract Duration getDuration(int pIndex);

	public abstract boolean isRest();
}
