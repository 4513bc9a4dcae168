package com.mirevo.smt.core.model;

/**
 * A duration, in 1/128 of a whole note (32 = quarter note).
 */
public class Duration extends Model {

	/**
	 * The length in 1/128 of a whole note; 0 = not set yet.
	 */
	private int length;

	/**
	 * The comparison code: 0 = not equal, 2 = equal pitch, 3 = equal; -1 = never compared.
	 */
	private int comparison = -1;

	/**
	 * Whether the tracker is inside this duration (run-time only).
	 */
	private transient boolean active;

	protected Duration() {
	}

	public Duration(int pLength) {
		length = pLength;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int pLength) {
		length = pLength;
		fireEvent(Event.LENGTH_CHANGED);
	}

	public boolean isActive() {
		return active;
	}

	public void activate() {
		active = true;
		fireEvent(Event.ACTIVE_CHANGED);
	}

	public void deactivate() {
		active = false;
		fireEvent(Event.ACTIVE_CHANGED);
	}

	public int getComparison() {
		return comparison;
	}

	/**
	 * Stores the result of a comparison.
	 * 
	 * @param pComparison
	 *            0 = not equal, 2 = equal pitch, 3 = equal
	 */
	public void applyComparison(int pComparison) {
		comparison = pComparison;
		fireEvent(Event.COMPARISON_CHANGED);
	}

	@Override
	public boolean equals(Object pObject) {
		return pObject != null && pObject.getClass() == getClass() && ((Duration) pObject).length == length;
	}

	@Override
	public int hashCode() {
		return length;
	}

	@Override
	public String toString() {
		if (length > 0 && 128 % length == 0) {
			return "1/" + (128 / length);
		}
		return length + "/128";
	}
}
