/*
 * Pairs an ActionUrl with a list of FilePath items; both start null and are stored exactly as
 * passed to the setters.
 */
package com.zalvafen.video.cctvvariety.parser;

import java.util.List;

public final class ContentPage {

	private ActionUrl action;

	private List<FilePath> items;

	public ActionUrl getAction() {
		return action;
	}

	public void setAction(ActionUrl action) {
		this.action = action;
	}

	public void setItems(List<FilePath> items) {
		this.items = items;
	}

	public List<FilePath> getItems() {
		return items;
	}
}
