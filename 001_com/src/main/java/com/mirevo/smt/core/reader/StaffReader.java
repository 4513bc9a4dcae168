package com.mirevo.smt.core.reader;

import com.mirevo.smt.core.model.Beat;
import com.mirevo.smt.core.model.Element;
import com.mirevo.smt.core.model.Staff;
import com.mirevo.smt.core.model.State;

/**
 * 五线谱读取者
 * <P>
 * 维护了一个五线谱。<br/>
 * 读取五线谱不断读取Beat返回Beat和Beat之间Action导致的State，以及状态的变更
 * </P>
 */
public class StaffReader extends StateReader {

	/**
	 * 当前读取的节拍
	 */
	private Beat beat;

	/**
	 * 当前读取的位置
	 */
	private int index = 0;

	/**
	 * 最后一个读取到的索引
	 */
	private int lastIndex = -1;

	/**
	 * Reader所维护的五线谱对象
	 */
	private Staff staff;

	/**
	 * 这个五线谱读取器的父读取器
	 */
	private SheetReader parent;

	/**
	 * 构造五线谱读取者
	 * 
	 * @param pStaff
	 *            当前五线谱
	 */
	public StaffReader(Staff pStaff) {
		this(pStaff, null);
	}

	/**
	 * 构造五线谱读取者
	 * 
	 * @param pStaff
	 *            当前五线谱
	 * @param pParent
	 *            父读取者
	 */
	public StaffReader(Staff pStaff, SheetReader pParent) {
		staff = pStaff;
		parent = pParent;
		reset();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.mirevo.smt.core.reader.AbstractReader#canRead()
	 */
	@Override
	public boolean canRead() {
		// Reading stops when the elements run out or the current beat has a minimum length of 0 or
		// less.
		return index < staff.getElements().size() && (beat == null || beat.getMinimumLength() > 0);
	}

	/**
	 * 获取当前节拍,如果没有父读取者，会返回当前的节拍 如果有父读取者，只有父读取者的读取进度与自己保持一致的时候才返回
	 * 
	 * @return 当前节拍
	 */
	public Beat getBeat() {
		if (this.parent != null) {
			if (this.parent != null) {
				// 父读取位置与自身不相等的时候
				if (this.getPosition() != this.parent.getPosition()) {
					return null;
				}
			}
		}
		return getBeatAtIndex();
	}

	/**
	 * 获取在当前下标的节拍
	 * 
	 * @return 当前下标的节拍
	 */
	public Beat getBeatAtIndex() {
		return beat;
	}

	/**
	 * 获取读取的节拍长度，如果当前没有读取，将返回0
	 * 
	 * @return 当前Beat的长度
	 */
	public int getBeatLength() {
		return beat != null ? beat.getMinimumLength() : 0;
	}

	/**
	 * 获取最后一个索引，由于有状态等原因，所以可能会与index偶尔有出入
	 * 
	 * @return 最后一个索引
	 */
	public int getIndex() {
		// This is -1 before any beat is read. Afterwards it is the index of the last beat, since
		// index has already moved past it.
		return lastIndex;
	}

	/**
	 * 获取父读取者
	 * 
	 * @return 父读取者
	 */
	public SheetReader getParent() {
		return parent;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.mirevo.smt.core.reader.AbstractReader#getPosition()
	 */
	@Override
	public long getPosition() {
		return position;
	}

	/**
	 * 获取五线谱
	 * 
	 * @return 当前维护的五线谱
	 */
	public Staff getStaff() {
		return staff;
	}

	/**
	 * 准备工作
	 */
	protected void prime() {
		// 先读取全部状态
		readStates();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.mirevo.smt.core.reader.AbstractReader#read()
	 */
	@Override
	public void read() {
		// 重置stateChanges
		clearStateChanges();
		// 读取可能存在的状态
		readStates();

		// stateChanges now holds only the states passed since the previous beat.
		if (index < staff.getElements().size()) {
			// 确保拿到的是正确的
			Beat wBeat = (Beat) staff.getElements().get(index);
			// 移动到下一个节拍
			position += getBeatLength();
			// 将要读取的节拍换为当前的节拍
			this.beat = wBeat;
			lastIndex = index;
			// 移动指针
			index++;
		}
	}

	/**
	 * 这个方法仅对读取过程中对的状态进行记录，不会影响到位置
	 * 
	 * @return 读取到的元素
	 */
	protected Beat readStates() {
		Beat wBeat = null;
		while (index < staff.getElements().size()) {
			// 确保拿到的是正确的
			Element wElement = (Element) staff.getElements().get(index);
			if (wElement instanceof State) {
				this.setState((State) wElement);
				// 记录状态后继续读取后续元素
			} else {
				wBeat = (Beat) wElement;
				break;
			}
			index++;
		}
		return wBeat;
	}

	/**
	 * 重置读取者
	 */
	@Override
	public void reset() {
		super.reset();
		this.index = 0;
		this.lastIndex = -1;
		this.position = 0;
		this.beat = null;
		// Priming runs after clearing, so the leading states stay in stateChanges until the first
		// read clears them.
		this.prime();
	}
}
