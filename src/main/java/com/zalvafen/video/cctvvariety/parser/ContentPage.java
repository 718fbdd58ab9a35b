package com.zalvafen.video.cctvvariety.parser;

import java.util.List;

/**
 * Holds an action link and a raw item list; both start as null.
 */
public final class ContentPage {

	private ActionUrl action;

	private List items;

	public ActionUrl getAction() {
		return action;
	}

	public void setAction(ActionUrl action) {
		this.action = action;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public List getItems() {
		return items;
	}
}
