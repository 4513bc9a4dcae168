package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Rest;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.util.Symbol;

public class RestView extends DurationView<Rest> {

	public RestView(Rest rest) {
		super(rest);
	}

	@Override
	protected void renderView(RenderingContext context) {
		// With rests hidden, this override only skips drawing.
		if (context.settings.isShowingRests()) {
			super.renderView(context);
		}
	}

	/**
	 * Returns the {@link Symbol} to use for the {@link Rest}.
	 * 
	 * @return the {@link Symbol}
	 */
	@Override
	protected Symbol resolveSymbol() {
		return Symbol.getRest(getModel());
	}

}
