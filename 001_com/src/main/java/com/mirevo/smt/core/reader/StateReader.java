package com.mirevo.smt.core.reader;

import com.mirevo.smt.core.model.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 状态读取器
 * <P>
 * 为读取器提供状态维护这方面的功能<br/>
 * 主要用于维护不同乐谱元素之间的传递
 * </P>
 */
public abstract class StateReader extends AbstractReader {

	/**
	 * states指的是目前生效的状态
	 */
	private Map<Class<? extends State>, State> states = new HashMap<Class<? extends State>, State>();

	/**
	 * stateChanges用于描述读到当前位置时一共设置了多少个状态
	 */
	private List<State> stateChanges = new ArrayList<State>();

	/**
	 * 清楚状态变化
	 */
	protected void clearStateChanges() {
		stateChanges.clear();
	}

	/**
	 * 泛型获取指定状态
	 * 
	 * @param pStateType
	 *            状态类型
	 * @param <T>
	 *            状态泛型
	 * @return 状态
	 */
	@SuppressWarnings("unchecked")
	public <T extends State> T getState(Class<T> pStateType) {
		// The lookup uses the exact class, so a subclass stored under its own key is not found.
		return (T) states.get(pStateType);
	}

	/**
	 * 泛型获取指定状态（如果不存在就返回默认状态）
	 * 
	 * @param pStateType
	 *            状态类型
	 * @param pDefault
	 *            默认状态
	 * @param <T>
	 *            状态泛型
	 * @return 状态
	 */
	@SuppressWarnings("unchecked")
	public <T extends State> T getState(Class<T> pStateType, T pDefault) {
		T wState = (T) states.get(pStateType);
		if (wState != null) {
			return wState;
		}
		return pDefault;
	}

	/**
	 * 获得所有状态
	 * 
	 * @return 状态集合
	 */
	public Map<Class<? extends State>, State> getStates() {
		// This returns the live map, so changes made by callers affect this reader.
		return states;
	}

	/**
	 * 得到状态变化
	 * 
	 * @param pStateType
	 *            状态类型
	 * @return 状态变化
	 */
	@SuppressWarnings("unchecked")
	public <T extends State> T getStateChange(Class<T> pStateType) {

		for (State wState : stateChanges) {
			// Unlike getState, this also matches subclasses, and the earliest recorded change
			// wins.
			if (pStateType.isInstance(wState)) {
				return (T) wState;
			}
		}
		return null;
	}

	/**
	 * 获取状态变更集合
	 * 
	 * @return 状态变更
	 */
	public List<State> getStateChanges() {
		return stateChanges;
	}

	/**
	 * 重置
	 */
	protected void reset() {
		states.clear();
		stateChanges.clear();
	}

	/**
	 * 设置指定状态
	 * 
	 * @param pState
	 *            状态
	 */
	protected void setState(State pState) {
		// A later state of the same concrete class replaces the earlier one in states. Both are
		// kept in stateChanges until it is cleared.
		states.put(pState.getClass(), pState);
		stateChanges.add(pState);
	}
}
