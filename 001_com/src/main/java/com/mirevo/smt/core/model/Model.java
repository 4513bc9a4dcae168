package com.mirevo.smt.core.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A model element that tells its listeners about its changes.
 */
public abstract class Model implements Element {

	/**
	 * Listener for the events of a model.
	 * 
	 * @param <T>
	 *            the model type
	 */
	public interface EventListener<T> {

		void modelEvent(T source, Event event);
	}

	/**
	 * The listeners (run-time only, not serialized).
	 */
	private transient List<EventListener<?>> listeners = new CopyOnWriteArrayList<EventListener<?>>();

	/**
	 * Adds a listener.
	 * 
	 * @param pListener
	 *            the listener
	 */
	public void addEventListener(EventListener<?> pListener) {
		listeners.add(pListener);
	}

	/**
	 * Tells all listeners about an event.
	 * 
	 * @param pEvent
	 *            the event
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void fireEvent(Event pEvent) {
		for (EventListener wListener : listeners) {
			wListener.modelEvent(this, pEvent);
		}
	}
}
