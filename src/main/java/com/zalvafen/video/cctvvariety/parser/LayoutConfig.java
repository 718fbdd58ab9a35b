package com.zalvafen.video.cctvvariety.parser;

/**
 * 界面元素用常量协议.
 * 
 */
public final class LayoutConfig {

	/**
	 * 元素ID.
	 */
	private String id = "0";

	/**
	 * 布局ID.
	 * 
	 */
	public String getId() {
		// The id is a string that defaults to "0".
		return id;
	}

	/**
	 * @param newRow
	 *            设置.
	 */
	public void setRow(int newRow) {
		row = newRow;
	}

	private int column;

	/**
	 * 元素所在行列，通过属性间接设置.
	 */
	private int row;

	/**
	 * @param pl
	 *            设置.
	 */
	public void setAction(ContentPage pl) {
		action = pl;
	}

	/**
	 * @param newId
	 *            设置.
	 */
	public void setId(String newId) {
		id = newId;
	}

	/**
	 * This uses ContentPage, the same type that ViewConfig keeps as its payload.
	 */
	private ContentPage action;

	/**
	 * @return 获取.
	 */
	public String getText() {
		return text;
	}

	private String text = "";

	/**
	 * @param newColumn
	 *            设置.
	 */
	public void setColumn(int newColumn) {
		column = newColumn;
	}

	/**
	 * @param newText
	 *            设置.
	 */
	public void setText(String newText) {
		text = newText;
	}

	/**
	 * @return 获取.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * 字号.
	 */
	private int size = 14;

	/**
	 * @param newSize
	 *            设置.
	 */
	public void setSize(int newSize) {
		size = newSize;
	}

	/**
	 * 参数的最大值.
	 */
	private int maxValue = 268435455;

	/**
	 * @return 获取.
	 */
	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * @return 获取.
	 */
	public ContentPage getAction() {
		return action;
	}

	/**
	 * Restores the same value the field starts with.
	 */
	public void resetMaxValue() {
		maxValue = 268435455;
	}

	/**
	 * 两个标签描述.
	 */
	private String[] labels = { "", "" };

	/**
	 * 三个提示项.
	 */
	private String[] hints = { "", "", "" };
}
