package com.mirevo.smt.core.reader;

/**
 * 抽象读取者
 * <P>
 * 为读取者提供基础功能
 * </P>
 */
public abstract class AbstractReader {

	/**
	 * 当前读取的位置
	 */
	protected long position;

	/**
	 * 是否可以读取
	 * 
	 * @return 如果是true，表示可以读取，否则表示不可以读
	 */
	public abstract boolean canRead();

	/**
	 * 获取位置
	 * 
	 * @return 读取器的读取位置
	 */
	public long getPosition() {
		// Position counts the beat lengths read so far, not element indices.
		return position;
	}

	/**
	 * 读取
	 */
	public abstract void read();
}
