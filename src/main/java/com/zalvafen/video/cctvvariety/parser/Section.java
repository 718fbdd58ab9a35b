/*
 * Describes a second-level section: a name, a size, a url flattened for local use, and lists of
 * LayoutConfig items and ViewConfig options.
 */
package com.zalvafen.video.cctvvariety.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级栏目的明细.
 */
public final class Section {

	/**
	 * Section必须提供所有的信息项.
	 */
	public Section(final String newName, final int newSize,
			final String newUrl, final List newItems,
			final List newOptions) {
		this.name = newName;
		this.size = newSize;
		// The lists passed in replace the default empty lists as they are, so a null argument
		// makes the getter return null.
		this.items = newItems;
		this.options = newOptions;
		this.url = newUrl;
		// newUrl must not be null; one leading slash is removed and each other slash becomes an
		// underscore, so /a/b becomes a_b.
		this.url = this.url.startsWith("/") ? this.url.substring(1) : this.url;
		this.url = this.url.replaceAll("/", "_");
	}

	/**
	 * 本地部分只存放栏目的名称.
	 */
	private String name = "";

	/**
	 * @return 获取.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return 获取.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @return 获取.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 保存栏目的字号.
	 */
	private int size = 55;

	/**
	 * 保存栏目的URL地址.
	 */
	private String url = "";

	/**
	 * 栏目的展现状态.
	 */
	private boolean enabled = false;

	/**
	 * @return 获取.
	 */
	public List<LayoutConfig> getItems() {
		return items;
	}

	/**
	 * 列表样式选项.
	 */
	private List<ViewConfig> options = new ArrayList<ViewConfig>();

	/**
	 * @return 获取.
	 */
	public List<ViewConfig> getOptions() {
		return options;
	}

	/**
	 * 子目录项.
	 */
	private List<LayoutConfig> items = new ArrayList<LayoutConfig>();
}
