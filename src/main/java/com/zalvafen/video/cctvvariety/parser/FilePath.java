/*
 * Holds a directory string and a path that setPath flattens: it drops one leading slash and turns
 * every remaining slash into an underscore, so /img/a.png is stored as img_a.png.
 */
package com.zalvafen.video.cctvvariety.parser;

/**
 * 远端和本地的简单文件路径对象.
 */
public final class FilePath {

	/**
	 * 文件路径，去掉开头的"/"并以"_"替换"/".
	 */
	private String path;

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * 导航本地保存的键值.
	 */
	private String directory;

	/**
	 * @return 获取.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path 设置.
	 */
	public void setPath(String path) {
		this.path = path;
		this.path = this.path.startsWith("/") ? this.path.substring(1) : this.path;
		this.path = this.path.replaceAll("/", "_");
	}
}
