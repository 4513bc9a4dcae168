package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.State;
import com.mirevo.smt.core.view.context.Context;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;

/**
 * Class used to visually represent a vertically grouped set of {@link View}s corresponding to sequentially generated
 * {@link State} change events, used on a staff level.
 * 
 * @param <SV>
 *            The {@link StateView} class represented.
 */
public class StateColumnView<SV extends StateView<?>> extends
		ColumnView<SV> implements
		Cloneable {

	private static final double MARGIN = 0.005;

	public StateColumnView(SV[] views, short position) {
		super(views, position);
	}

	@Override
	public StateColumnView<?> clone() {
		return (StateColumnView<?>) super.clone();
	}

	/**
	 * Returns the StateView with the highest priority.
	 * 
	 * @return The StateView with the highest priority.
	 */
	public SV getPrimaryStateView() {
		// The first view has the highest priority, so views must not be empty and their first
		// entry must not be null. Later entries may be null.
		return getViews().get(0);
	}

	/**
	 * Returns the modeled State.
	 * 
	 * @return The modeled State.
	 */
	public State getState() {
		return getPrimaryStateView().getState();
	}

	public boolean isFloating() {
		return getPrimaryStateView().isFloating();
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected void layoutView(LayoutContext context) {
		// Tracking runs in both layout and render so the primary view records this column in each
		// context.
		trackState(context);
		clearBounds();

		// Layout state views
		double mw = 0;
		int i = 0;

		for (StateView<?> stateView : views) {
			if (stateView != null) {
				// Each view is laid out for its own staff. Null entries still advance i so that
				// indices keep matching the staffs.
				context.staff = i;
				stateView.layout(context);
				mw = Math.max(mw, stateView.getWidth());
				addBounds(stateView);
			}
			i++;
		}

		// Center state views horizontally and place each on its staff
		i = 0;

		for (StateView<?> stateView : views) {
			if (stateView != null) {
				// Each view is centred in the column's width.
				stateView.x = (getWidth() - stateView.getWidth()) / 2;
				// Each view is placed at its staff's vertical offset.
				stateView.y = context.staffView.getStaffPosition(i);
			}
			i++;
		}
	}

	@Override
	protected void renderView(RenderingContext context) {
		trackState(context);
		super.renderView(context);
	}

	protected void trackState(Context context) {
		getPrimaryStateView().track(this, context);
	}

}
