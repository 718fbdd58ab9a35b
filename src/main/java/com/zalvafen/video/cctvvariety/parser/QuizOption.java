/*
 * Immutable pair of an answer id and its display text. The package-private constructor lets only
 * the parser package create options.
 */
package com.zalvafen.video.cctvvariety.parser;

/**
 * 题目的一个选项: 提交用的答案ID和显示的文字.
 */
public final class QuizOption {

	private String id;

	private String text;

	QuizOption(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
