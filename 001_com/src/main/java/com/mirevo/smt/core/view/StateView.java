package com.mirevo.smt.core.view;

import com.mirevo.smt.core.model.Clef;
import com.mirevo.smt.core.model.KeySignature;
import com.mirevo.smt.core.model.State;
import com.mirevo.smt.core.model.Tempo;
import com.mirevo.smt.core.model.TimeSignature;
import com.mirevo.smt.core.reader.SheetReader;
import com.mirevo.smt.core.view.context.Context;

import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * The state view class hierarchy handles sheet state changes, which are
 * tracked to determine their column/beat views.
 * </p>
 * 
 */
public abstract class StateView<S extends State> extends ElementView<S> implements Cloneable {

	/**
	 * Order in which state columns are emitted at one position: clef, then key signature, time
	 * signature and tempo. The startOrder argument indexes into this list.
	 */
	private static final List<Class<? extends State>> STATE_ORDER = Arrays.asList( Clef.class, KeySignature.class, TimeSignature.class, Tempo.class );

	public StateView(S state) {
		super(state);
	}
	
	public S getState() {
		return element;
	}
	
	/**
	 * If a state is floating the preceding state of the same type, if any, is replaced by this one.<br>
	 * Example: Tempo, which isn't displayed on the next views.
	 */
	public boolean isFloating() {
		return false;
	}
	
	/**
	 * As the name says a state change is automatically propagated to all staffs.
	 */
	public boolean replicateToAllStaffs() {
		return false;
	}
	
	/**
	 * Should run the provided context to set the state to its moment before that state change was introduced.
	 */
	protected void track(StateColumnView<?> stateColumnView, Context context) {}
	
	/**
	 * Create a view based on its respective object model.
	 */
	@SuppressWarnings("unchecked")
	public static <S extends State> StateView<S> createView(S state) {
		return (StateView<S>) ViewBuilder.createView(state);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static StateView[] createViews(SheetReader reader, Class<State> forClass) {
		// One slot per staff. The sheet-level state goes into slot 0 first, then each staff's own
		// state overwrites its slot when it is not null.
		StateView[] views = new StateView[reader.getStaffReaders().length];
		createViews(views, reader.getState(forClass), 0);
		for (int i = 0; i < reader.getStaffReaders().length; i++)
			createViews(views, reader.getStaffReaders()[i].getState(forClass), i);
		return views;
	}
	
	/**
	 * For each state type from startOrder on, a column is added only when at least one staff
	 * changes that type here. A fresh array follows each added column, so columns never share
	 * slots.
	 */
	protected static List<StateColumnView<?>> createViews(List<StateColumnView<?>> stateColumnViews, short position, SheetReader sheetReader, int startOrder) {
		int staffs = sheetReader.getStaffReaders().length;
		StateView<?>[] views = new StateView<?>[staffs];
		
		for (int i = startOrder; i < STATE_ORDER.size(); i++) {
			boolean foundStateColumn = false;
			for (int j = 0; j < staffs; j++) {
				if (createViews(sheetReader.getStaffReaders()[j].getStateChanges(), views, STATE_ORDER.get(i), j))
					foundStateColumn = true;
			}
			if (foundStateColumn) {
				stateColumnViews.add(new StateColumnView<>(views, position));
				views = new StateView<?>[staffs];
			}
		}
		
		return stateColumnViews;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean createViews(List<State> states, StateView[] views, Class stateClass, int viewPosition) {
		for (State state : states) {
			if (stateClass.isInstance(state)) {
				createViews(views, state, viewPosition);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null state leaves the array untouched. A replicating view gets a separate instance for
	 * every other staff, overwriting those slots.
	 */
	protected static StateView<?>[] createViews(StateView<?>[] views, State state, int i) {
		if (state != null) {
			StateView<State> view = createView(state);
			views[i] = view;
			
			if (view.replicateToAllStaffs())
				for (int j = 0; j < views.length; j++)
					if (j != i)
						views[j] = createView(state);
		}
		
		return views;
	}
	
}
