package com.mirevo.smt.core.model;

/**
 * Events a model fires when it changes visibly.
 */
public enum Event {

	LENGTH_CHANGED,

	ACTIVE_CHANGED,

	COMPARISON_CHANGED
}
