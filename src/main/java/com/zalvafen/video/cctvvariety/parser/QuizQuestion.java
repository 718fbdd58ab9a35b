/*
 * Holds one question. The parser package fills it through its package-private fields.
 */
package com.zalvafen.video.cctvvariety.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题面板的一道题目及其选项.
 */
public final class QuizQuestion {

	String id = "";

	String content = "";

	private List<QuizOption> options = new ArrayList<QuizOption>();

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Returns the live list, so adding to it changes the question.
	 */
	public List<QuizOption> getOptions() {
		return options;
	}
}
