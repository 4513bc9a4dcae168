/*
 * Wraps a rest beat's single rest view as its only child, placing it at the left edge on the
 * middle staff line and sizing the beat to the rest.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.RestBeat;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;

import java.util.Collection;

public class RestBeatView extends BeatView<RestBeat> {

	private RestView restView;

	public RestBeatView(RestBeat beat) {
		super(beat);

		restView = parent(new RestView(beat.getRest()));
	}

	@Override
	public double getAlignmentOffset() {
		return 0;
	}

	@Override
	protected Collection<View> getChildren() {
		return ViewSupport.children(restView);
	}

	@Override
	protected void layoutView(LayoutContext context) {
		// Bounds are reset and rebuilt from the rest alone, so the beat's size follows the rest
		// after every layout.
		clearBounds();

		restView.x = 0;
		restView.y = context.staffView.getPosition(StaffView.MIDDLE_STAFF_LINE);
		restView.layout(context);

		addBounds(restView);
	}

	@Override
	protected void renderView(RenderingContext context) {
		restView.render(context);
		context.clearColor();
	}

}
