/*
 * Shows one note with the symbol that Symbol.getNote picks for it, and overrides the state used
 * when rendering.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.NoteState;
import com.mirevo.smt.core.view.util.Symbol;

public class NoteView extends DurationView<Note> {

	public static int STATE_PITCH_EQUAL = 4;
	public static int STATE_EQUAL = 5;

	public NoteView(Note note) {
		super(note);
	}

	/**
	 * For an inactive note, comparison 2 gives EQUAL_PITCH and 3 gives EQUAL; all other cases use
	 * the inherited state.
	 */
	@Override
	protected NoteState getState(RenderingContext context) {
		if (!getModel().isActive()) {
			if (getModel().getComparison() == 2)
				return NoteState.EQUAL_PITCH;

			if (getModel().getComparison() == 3)
				return NoteState.EQUAL;
		}

		return super.getState(context);
	}

	@Override
	protected Symbol resolveSymbol() {
		return Symbol.getNote(getModel());
	}

}
