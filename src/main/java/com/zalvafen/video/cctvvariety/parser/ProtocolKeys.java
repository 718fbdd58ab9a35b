/*
 * Gathers the key and node names, per their comments, for the protocol's responses: notification
 * and widget content lists, the timer period, help and about links, JavaScript calls with their
 * parameters, question lists with options and winners, and answer results. Each constant holds the
 * literal name, case included, as in questionID, answerID and JSname.
 */
package com.zalvafen.video.cctvvariety.parser;

/**
 * 协议关键字.
 */
public final class ProtocolKeys {

	/**
	 * Like every constant here, this is a public static String that is not final, so a
	 * reassignment anywhere changes the value for all readers.
	 */
	public static String executeJs = "executeJs";

	/**
	 * 帮助资料连接.
	 */
	public static String helpUrl = "HelpUrl";

	/**
	 * 关于资料连接.
	 */
	public static String aboutUrl = "AboutUrl";
	
	/**
	 * 动画轮播信息获取.
	 */
	public static String widgetContentListResp = "widgetContentListResp";

	/**
	 * Notify的消息票.
	 */
	public static String notifyContentListResp = "notifyContentListResp";

	/**
	 * Timer的触发间隔.
	 */
	public static String period = "period";

	/**
	 * 消息列表节点.
	 */
	public static String contentList = "contentList";

	/**
	 * 内容节点.
	 */
	public static String content = "content";
	
	/**
	 * 获取连接节点名称.
	 */
	public static String name = "name";

	/**
	 * 获取连接节点描述.
	 */
	public static String desc = "desc";

	/**
	 * 获取连接节点地址.
	 */
	public static String url = "url";
	
	/**
	 * javascript函数的名称.
	 */
	public static String jsName = "JSname";

	/**
	 * 传出参数.
	 */
	public static String parameters = "parameters";

	/**
	 * 问题列表回应根节点.
	 */
	public static String questionListResp = "questionListResp";

	/**
	 * 当前问题阶段的有效期限.
	 */
	public static String validTime = "validTime";

	/**
	 * 获奖者列表.
	 */
	public static String winnerList = "winnerList";
	
	/**
	 * 获奖者.
	 */
	public static String winner = "winner";

	/**
	 * 问题列表.
	 */
	public static String questionList = "questionList";

	/**
	 * 问题描述节点区段.
	 */
	public static String question = "question";

	/**
	 * 问题id.
	 */
	public static String questionId = "questionID";

	/**
	 * 问题内容.
	 */
	public static String questionContent = "questionContent";

	/**
	 * 选项列表.
	 */
	public static String optionList = "optionList";

	/**
	 * 选项描述.
	 */
	public static String option = "option";

	/**
	 * 问题选项ID.
	 */
	public static String answerId = "answerID";

	/**
	 * 内容.
	 */
	public static String answerContent = "answerContent";
	
	/**
	 * 答题回应根节点.
	 */
	public static String answerResp = "answerResp";

	/**
	 * 结果码.
	 */
	public static String resultCode = "resultCode";

	/**
	 * 结果描述.
	 */
	public static String resultDesc = "resultDesc";
}
