package com.mirevo.smt.core.reader;

import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.model.Staff;
import com.mirevo.smt.core.model.State;

import java.util.List;

/**
 * 乐谱读取者
 * <P>
 * 读者维护了Sheet中包含的所有StaffRead<br/>
 * </P>
 * 
 */
public class SheetReader extends AbstractReader {

	/**
	 * 最后一次读取的节拍长度
	 */
	private int beatLength;

	/**
	 * 是否允许五线谱之间位置漂移<br/>
	 * 
	 * 何为漂移：表示五线谱之间读取位置的跳跃性<br/>
	 * 
	 * <pre>
	 * 
	 * 		SttffReader1 (SheetReader Position:  4)  |———|-|-|-|- -|———|——|
	 * 													0       4       8      12   16
	 *		SttffReader2 (SheetReader Position: 12)                             |————|—|——| 
	 *		SttffReader2 (SheetReader Position: 16)  |———|-|-|-|- -|———|——|  |—----------|——| 
	 *         									     0       4       8      12   16       20   
	 *         
	 * 
	 * </pre>
	 * 
	 * 如图，在读到第一个五行谱的时候，第一个五行谱由于某种原因姐留滞在读取器里面，这时候如果第二个五线谱有超前的读取，就
	 * 需要将SheetReader层面的position向后漂移，但是第一个五行谱的位置是不应该被影响的，因为他在SheetReader内部，因此
	 * 需要此配置。<br/>
	 */
	private boolean allowStaffDrift = false;

	/**
	 * 维护的五线谱reader
	 */
	private StaffReader[] staffReaders;

	/**
	 * 这个reader维护的乐谱
	 */
	private Sheet sheet;

	/**
	 * 构造乐谱读取者
	 * 
	 * @param pSheet
	 *            Sheet
	 */
	public SheetReader(Sheet pSheet) {
		// Drift is off by default.
		this(pSheet, false);
	}

	/**
	 * 构造乐谱读取者
	 * 
	 * @param pSheet
	 *            Sheet
	 * @param pAllowStaffDrift
	 *            是否允许位置漂移
	 */
	public SheetReader(Sheet pSheet, boolean pAllowStaffDrift) {
		sheet = pSheet;
		allowStaffDrift = pAllowStaffDrift;
		initialize();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.mirevo.smt.core.reader.AbstractReader#canRead()
	 */
	@Override
	public boolean canRead() {
		for (StaffReader wStaffReader : staffReaders) {
			// 判断指定的StaffReader是否可以读
			if (wStaffReader.canRead()) {
				// A staff counts as readable only if it has not run ahead of the sheet position. A
				// staff that is ahead waits until the sheet catches up.
				if (wStaffReader.getPosition() <= this.position) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取最后一次读取的节拍长度
	 * 
	 * @return 最后一次读取的节拍长度
	 */
	public int getBeatLength() {
		return beatLength;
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
	 * 获取乐谱
	 * 
	 * @return 当前读取的乐谱
	 */
	public Sheet getSheet() {
		return sheet;
	}

	/**
	 * 获取维护的五线谱读取者
	 * 
	 * @return 五线谱读取者
	 */
	public StaffReader[] getStaffReaders() {
		return staffReaders;
	}

	/**
	 * 获取泛型的乐谱状态
	 * 
	 * @param stateType
	 *            乐谱状态类型
	 * @param <T>
	 *            乐谱状态泛型
	 * @return 乐谱状态
	 */
	public <T extends State> T getState(Class<T> stateType) {
		return this.getState(stateType, null);
	}

	/**
	 * 获取泛型的乐谱状态
	 * 
	 * @param stateType
	 *            乐谱状态类型
	 * @param defaultState
	 *            默认乐谱状态
	 * @param <T>
	 *            乐谱状态泛型
	 * @return 乐谱状态
	 */
	public <T extends State> T getState(Class<T> stateType, T defaultState) {
		// The first staff in sheet order that holds the state wins, and later staves are not
		// consulted.
		for (int i = 0; i < staffReaders.length; i++) {
			T state = staffReaders[i].getState(stateType);
			if (state != null) {
				return state;
			}
		}
		return defaultState;
	}

	/**
	 * 查询状态变化
	 * 
	 * @param <T>
	 *            状态泛型
	 * @param pStateType
	 *            状态类型
	 * @return 状态
	 */
	public <T extends State> T getStateChange(Class<T> pStateType) {
		for (int i = 0; i < staffReaders.length; i++) {
			T state = staffReaders[i].getStateChange(pStateType);
			if (state != null) {
				return state;
			}
		}
		return null;
	}

	/**
	 * 初始化方法
	 */
	protected void initialize() {
		List<Staff> wStaffs = this.sheet.getStaffs();
		staffReaders = new StaffReader[wStaffs.size()];
		for (int i = 0; i < this.staffReaders.length; i++) {
			// Each StaffReader primes itself when built, so states placed before the first beat
			// already apply.
			this.staffReaders[i] = new StaffReader(wStaffs.get(i), this);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.mirevo.smt.core.reader.AbstractReader#read()
	 */
	@Override
	public void read() {
		// If no staff qualifies, the position stays as it is. With no staves at all, beatLength
		// ends as Integer.MAX_VALUE.
		long wNextPosition = Long.MAX_VALUE;
		int wBeatLength = Integer.MAX_VALUE;
		boolean wPositionChanged = false;
		// Without drift, only a staff strictly ahead of the sheet can set the next position. The
		// smallest such position wins. Example: sheet at 4, staves at 6 and 12 after reading gives
		// a next position of 6.
		for (int a = 0; a < staffReaders.length; a++) {
			StaffReader wStaffReader = staffReaders[a];
			if (wStaffReader.canRead()) {
				// 如果可以读，而且当前五线谱的读取位置不大于自身位置
				if (wStaffReader.getPosition() <= this.position) {
					// 此时五线谱读取者的读取位置如果落后于自身，就需要读一个节拍，
					// 强制跟上SheetReader的位置
					wStaffReader.read();
				}
			}
			// 五线谱读取者读到到了一个新的位置，而且允许漂移或者本来位置就在前面，可以跟随它一起漂移
			if (wStaffReader.getPosition() < wNextPosition
					&& (this.allowStaffDrift || wStaffReader.getPosition() > this.position)) {
				// 最小的五线谱读取器的位置
				wNextPosition = wStaffReader.getPosition();
				wPositionChanged = true;
			}
			// A staff with no beat yet reports 0, which pulls the minimum down to 0.
			if (wStaffReader.getBeatLength() < wBeatLength) {
				wBeatLength = wStaffReader.getBeatLength();
			}
		}
		// On the first read every staff stays at 0, because no beat length has been added yet.
		// Without drift the sheet position then stays 0 until the next read.
		if (wPositionChanged) {
			this.position = wNextPosition;
		}
		// 记录所有五线谱读取器里面最短的节拍长度
		this.beatLength = wBeatLength;
	}

	/**
	 * 重置
	 */
	public void reset() {
		this.position = 0;
		this.beatLength = 0;
		for (int i = 0; i < this.staffReaders.length; i++) {
			this.staffReaders[i].reset();
		}
	}
}
