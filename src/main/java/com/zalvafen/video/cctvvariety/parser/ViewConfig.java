/*
 * Holds layout settings for one view element: size, margin, grid columns, tag, subtitle, a
 * ContentPage payload, and local and remote image paths. IconDownloadThread reads the local path
 * to find or save the element's icon under AppConfig.downloadPath.
 */
package com.zalvafen.video.cctvvariety.parser;

public final class ViewConfig {

	/**
	 * 页面中元素的标签是一个默认项.
	 */
	private String label;

    public String getLabel() {
		return label;
	}

	private int width = 80;

	public void setWidth(int newWidth) {
		width = newWidth;
	}

	public void setPayload(ContentPage payload) {
		this.payload = payload;
	}

	public void setLabel(String newLabel) {
		this.label = newLabel;
	}

	/**
	 * 元素标签.
	 */
	private String tag = "";

	/**
	 * 系统保留.
	 * 
	 */
	public void setHeight(int newHeight) {
		height = newHeight;
	}

	/**
	 * @param newLocalPath
	 *            设置.
	 */
	public void setLocalPath(String newLocalPath) {
		localPath = newLocalPath;
		// Strips one leading slash and turns each remaining slash into an underscore, so
		// /pic/a.png is stored as pic_a.png, a single file name in the download directory; a null
		// argument throws NullPointerException.
		localPath = localPath.startsWith("/") ? localPath.substring(1) : localPath;
		localPath = localPath.replaceAll("/", "_");
	}

	public String getSubtitle() {
		return subtitle;
	}

	private int height = 80;

	/**
	 * 字幕文本.
	 */
	private String subtitle = "";

	/**
	 * 扩展域中的标签往往会确定Views的类型，无特别标签则会当普通内容展示.
	 */
	private ContentPage payload;

	/**
	 * 元素图.
	 */
	private String localPath;

	/**
	 * 系统保留.
	 * 
	 * @param newMargin
	 *            设置.
	 */
	public void setMargin(int newMargin) {
		margin = newMargin;
	}

	/**
	 * @param newRemotePath
	 *            设置.
	 */
	public void setRemotePath(String newRemotePath) {
		remotePath = newRemotePath;
		// Remote paths are flattened the same way, so /pic/a.png is kept as pic_a.png, not as a
		// server path.
		remotePath = remotePath.startsWith("/") ? remotePath.substring(1) : remotePath;
		remotePath = remotePath.replaceAll("/", "_");
	}

	/**
	 * @return 获取.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @param newColumns
	 *            设置.
	 */
	public void setColumns(int newColumns) {
		columns = newColumns;
	}

	/**
	 * @param newTag
	 *            设置.
	 */
	public void setTag(String newTag) {
		tag = newTag;
	}

	/**
	 * @return 获取.
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @return 获取.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @return 获取.
	 */
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * @return 获取.
	 */
	public String getRemotePath() {
		return remotePath;
	}

	public int getMargin() {
		return margin;
	}

	/**
	 * 图像，备用.
	 */
	private String remotePath;

	/**
	 * 元素间间距.
	 */
	private int margin = 10;
	/**
	 * 网格布局匹配列数.
	 */
	private int columns = 2;
	

	/**
	 * @return 获取.
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * 标题.
	 */
	private String[] titles;

	/**
	 * 首页动画轮播控件用的预缩略图.
	 */
	private String[] thumbs;

	/**
	 * Widget默认值.
	 */
	public ViewConfig() {
		// Sets the same defaults as the field initializers (80 by 80, margin 10, two columns,
		// empty tag and subtitle) and creates the labels, titles and thumbs arrays of two empty
		// strings each; localPath, remotePath, label and payload stay null.
		labels = new String[] { "", "" };
		tag = "";
		width = 80;
		height = 80;
		margin = 10;
		columns = 2;
		titles = new String[] { "", "" };
		subtitle = "";
		thumbs = new String[] { "", "" };
	}

	/**
	 * @return 获取.
	 */
	public ContentPage getPayload() {
		return payload;
	}

	/**
	 * @return 获取.
	 */
	public String getCaption() {
		// Returns tag, the same value getTag returns.
		return tag;
	}

	/**
	 * 动画控件标签.
	 */
	private String[] labels;
}
