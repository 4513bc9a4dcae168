/*
 * Binds a view to its model element; unless shouldListenToModelEvents returns false, model events
 * reach modelEvent while holding the lock that ViewSupport gives for this view.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Event;
import com.mirevo.smt.core.model.Model;

public abstract class ModelView<M extends Model> extends ElementView<M> {

	private class EventListener implements Model.EventListener<M> {

		@Override
		public void modelEvent(M source, Event event) {
			synchronized (ViewSupport.getLock(ModelView.this)) {
				ModelView.this.modelEvent(event);
			}
		}

	}

	protected ModelView(M model) {
		super(model);
		// Called from the constructor, so overrides run before the subclass's fields are
		// initialised.
		if (shouldListenToModelEvents())
			model.addEventListener(new EventListener());
	}

	@SuppressWarnings("unchecked")
	public M getModel() {
		return (M) element;
	}

	protected void modelEvent(Event event) {

	}

	protected boolean shouldListenToModelEvents() {
		return true;
	}

	@Override
	public String toString() {
		return getModel().toString() + " " + super.toString();
	}

}
