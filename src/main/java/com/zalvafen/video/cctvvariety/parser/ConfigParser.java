/*
 * Parses several server and asset XML documents with Android's XmlPullParser into static fields of
 * this class and of AppConfig. For the main configuration, parseConfigXml picks a downloaded file
 * or a screen-size asset and hands the stream to parseLayerXml. That method dispatches on Layers,
 * DefaultClick, Urls and Layer tags, using parseText and parseIcon for each child element and
 * keeping one Section per layer type. The other public parsers each refill their own fields for
 * answers, quiz questions, sub-menu icons, app-widget content and notifications, and the print
 * methods only log what is currently held. Results persist until that parser runs again, and
 * layers and urls are only ever added to here, so a new parse overwrites matching keys and keeps
 * all others.
 */
package com.zalvafen.video.cctvvariety.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.log.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 配置文件的解析类.服务器地址，版本信息，标题菜单，标题文字，标题图标，层级界面相关信息.
 */
public final class ConfigParser {

	// key是layer type, value是Section类的实例,
	// Section里定义了一个layer的信息, 以及文字和图标的列表
	public static HashMap<String, Section> layers = new HashMap<String, Section>();
	// 子菜单（Icon）
	public static List<ViewConfig> subIcons = new ArrayList<ViewConfig>();
	// url值
	public static HashMap<String, String> urls = new HashMap<String, String>();
	// 当前层级界面的txts
	public static List texts = new ArrayList();
	// 当前界面的icons
	public static List icons = new ArrayList();

	public static String tabTopTarget = "";

	/**
	 * Both are set by parseAnswerXml and reset to empty at the start of each call, once the parser
	 * has accepted its input.
	 */
	public static String answerResultCode = "";
	public static String answerResultDesc = "";

	/**
	 * Refilled by parseAppWidgetXml; the list is cleared only when a contentList start tag is
	 * reached, so a document without one leaves the previous items in place.
	 */
	public static List<PushMessage> appWidgets = new ArrayList<PushMessage>();

	/**
	 * Refilled by parseNotifyXml under the same contentList rule as appWidgets.
	 */
	public static List<PushMessage> notifyItems = new ArrayList<PushMessage>();

	/**
	 * Filled by parseQuestionXml: the panel title (the list's validTime), the questions and the
	 * winners' names.
	 */
	public static String quizTitle = "";
	public static List<QuizQuestion> questions = new ArrayList<QuizQuestion>();
	public static List<String> winningUsers = new ArrayList<String>();

	/**
	 * 此方法是从assets里取得配置文件，即取得初始的配置文件(即只从assets里进行解析).
	 * 根据屏幕尺寸选择要解析的配置文件ClientConfigurationFile.xml .
	 * 
	 * @param context
	 * @return 解析结果, 失败时为"error"
	 */
	private static String parseAssetConfig(Context context) {
		// Stays "error" when the chosen asset cannot be opened; otherwise it takes whatever
		// parseLayerXml returns.
		String result = "error";
		InputStream configInput = null;
		try {
			// The value returned by getScreenHeight must match one of the listed pixel counts
			// exactly, so 1280 opens the (1280-720) asset, while 800 or any other value falls
			// through to the default file.
			int width = Utility.getScreenHeight(context);
			switch (width) {
			case 320:
				Logger.debug("ParseXML", "++ ClientConfigurationFile(320-240).xml");
				configInput = context.getAssets().open(
						"ClientConfigurationFile(320-240).xml");
				result = parseLayerXml(configInput);
				break;
			case 480:
				Logger.debug("ParseXML", "++ ClientConfigurationFile(480-320).xml");
				configInput = context.getAssets().open(
						"ClientConfigurationFile(480-320).xml");
				result = parseLayerXml(configInput);
				break;
			case 888:
				Logger.debug("ParseXML", "++ ClientConfigurationFile(888-540).xml");
				configInput = context.getAssets().open(
						"ClientConfigurationFile(888-540).xml");
				result = parseLayerXml(configInput);
				break;
			case 960:
				Logger.debug("ParseXML", "++ ClientConfigurationFile(960-540).xml");
				configInput = context.getAssets().open(
						"ClientConfigurationFile(960-540).xml");
				result = parseLayerXml(configInput);
				break;
			case 1184:
				Logger.debug("ParseXML",
						"++ ClientConfigurationFile(1184-720).xml");
				configInput = context.getAssets().open(
						"ClientConfigurationFile(1184-720).xml");
				result = parseLayerXml(configInput);
				break;
			case 1280:
				Logger.debug("ParseXML",
						"++ ClientConfigurationFile(1280-720).xml");
				configInput = context.getAssets().open(
						"ClientConfigurationFile(1280-720).xml");
				result = parseLayerXml(configInput);
				break;
			default:
				Logger.debug("ParseXML", "++ ClientConfigurationFile.xml");
				configInput = context.getAssets().open(
						"ClientConfigurationFile.xml");
				result = parseLayerXml(configInput);
			}
		} catch (IOException e) {
			// An IOException here comes only from opening the asset, because parseLayerXml handles
			// its own I/O errors. A missing size-specific file therefore returns "error" without
			// trying the default asset.
			e.printStackTrace();
			Logger.debug("ParseXML",
					"parseConfigXML_FROM_ASSETS 1111 IOException "
							+ e.toString());
			return result;
		}
		return result;
	}

	/**
	 * @param fname
	 *            为null时以"ClientConfigurationFile.xml"文件为主；不为null时以传进的参数名为主
	 * 
	 *            配置xml如果存在, 则解析下载路径的配置文件; 如果不存在，则解析当前版本的apk包中的assets目录下的配置文件
	 * @param context
	 * @return 解析结果, 失败时为"error"
	 */
	public static String parseConfigXml(String fname, Context context) {
		String result = "error";
		if (fname == null) {
			fname = "ClientConfigurationFile.xml";
		}
		// The path is plain string concatenation, so downloadPath must already end with a
		// separator for the file to be found.
		String xmlPath = AppConfig.downloadPath + fname;
		Logger.debug("ParseXML", "parseConfigXML xmlPath: " + xmlPath);
		File fileCfg = new File(xmlPath);

		try {
			// When a caller-supplied fname does not exist, the fallback does not use fname at all.
			// It parses the screen-size asset chosen in parseAssetConfig.
			if (!fileCfg.exists()) {
				// 安装时的assets的配置文件
				result = parseAssetConfig(context);
			} else {
				// 下载xml路径的Xml配置文件
				result = parseLayerXml(new FileInputStream(fileCfg));
			}
		} catch (FileNotFoundException e) {
			// Reached when the file exists but cannot be opened; the method then returns "error"
			// and does not fall back to the assets.
			Logger.debug("ParseXML", "parseConfigXML 1111 FileNotFoundException");
		}
		return result;
	}

	/**
	 * 打印layers
	 */
	public static void printLayers() {
		Logger.debug("ParseXML", "CONFIGVERSION: " + AppConfig.versionName);
		Logger.debug("ParseXML", "FRISTURL: " + AppConfig.serverUrl);
		printUrls();
		Section sec;
		StringBuffer s = new StringBuffer();
		// Each layer prints one summary line, then one line per Text and one per Icon, and the
		// buffer is replaced after every printed line so entries do not run together.
		for (Iterator iter = layers.keySet().iterator(); iter.hasNext();) {
			sec = layers.get(iter.next());
			s.append(sec.getName() + " ");
			s.append(sec.getSize() + " ");
			s.append(sec.getUrl() + " ");
			Logger.debug("ParseXML", "------------------- layer --------------------");
			Logger.debug("ParseXML", s.toString());
			s = new StringBuffer();
			Logger.debug("ParseXML", "------------------- text --------------------");
			List<LayoutConfig> texts = sec.getItems();
			LayoutConfig txt;
			for (int i = 0; i < texts.size(); i++) {
				txt = texts.get(i);
				s.append(txt.getId() + " ");
				s.append(txt.getText() + " ");
				s.append(txt.getSize() + " ");
				s.append(txt.getMaxValue() + " ");
				s.append("[EventListener ");
				// The action chain read here is what parseText attaches when it reaches the
				// closing Text tag: a ContentPage holding one ActionUrl and the list of background
				// changes.
				s.append("[loadUrl " + txt.getAction().getAction().getTitle() + " "
						+ txt.getAction().getAction().getUrl() + "] ");
				s.append("[ChangeLayerBackGround ");
				List<FilePath> change_list = txt.getAction().getItems();
				for (int j = 0; j < change_list.size(); j++) {
					FilePath file = change_list.get(j);
					s.append("[ ");
					s.append(file.getDirectory() + " ");
					s.append(file.getPath());
					s.append("] ");
				}
				s.append("] ");
				Logger.debug("ParseXML", s.toString());
				s = new StringBuffer();
			}
			Logger.debug("ParseXML", "------------------- icon --------------------");
			List<ViewConfig> icons = sec.getOptions();
			ViewConfig icon;
			for (int i = 0; i < icons.size(); i++) {
				icon = icons.get(i);
				s.append(icon.getTag() + " ");
				s.append(icon.getHeight() + " ");
				s.append(icon.getWidth() + " ");
				s.append(icon.getLabel() + " ");
				s.append(icon.getLocalPath() + " ");
				s.append(icon.getRemotePath() + " ");
				s.append("[EventListener ");
				s.append("[loadUrl " + icon.getPayload().getAction().getTitle() + " "
						+ icon.getPayload().getAction().getUrl() + "] ");
				s.append("[ChangeLayerBackGround ");
				List<FilePath> change_list = icon.getPayload().getItems();
				for (int j = 0; j < change_list.size(); j++) {
					FilePath file = change_list.get(j);
					s.append("[");
					s.append(file.getDirectory() + " ");
					s.append(file.getPath());
					s.append("]");
				}
				s.append("]");
				Logger.debug("ParseXML", s.toString());
				s = new StringBuffer();
			}
		}
	}

	/**
	 * 解析反馈xml
	 * 
	 * @param xis
	 */
	public static void parseAnswerXml(InputStream xis) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(xis, "utf-8");
			int eType = parser.getEventType();
			// The fields are cleared only after setInput succeeds, so if the input is rejected the
			// previous result remains. If a tag appears more than once, the last occurrence wins.
			answerResultCode = "";
			answerResultDesc = "";
			while (eType != XmlPullParser.END_DOCUMENT) {
				switch (eType) {
				case XmlPullParser.START_TAG:
					if (ProtocolKeys.resultCode.equals(parser.getName())) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the following next() moves on to the sibling element.
						answerResultCode = parser.nextText();
					} else if (ProtocolKeys.resultDesc.equals(parser.getName())) {
						answerResultDesc = parser.nextText();
					}
					break;
				default:
					break;
				}
				eType = parser.next();
			}
		} catch (Exception e) {
			Logger.debug("ParseXML", "getAnswerXmlParser " + e.toString());
		}
	}

	/**
	 * 解析答题的题目列表
	 * 
	 * @param xis
	 */
	public static void parseQuestionXml(InputStream xis) {
		// The fields are cleared before the try block, so a parse that fails part way through
		// leaves only the entries read before the error.
		quizTitle = "";
		questions.clear();
		winningUsers.clear();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(xis, "utf-8");
			int eType = parser.getEventType();
			// Holds the most recent question element. Id, content and answer text seen before the
			// first question tag are ignored because of the null checks.
			QuizQuestion question = null;
			// An answerId is held until the next answerContent uses it, and it is never reset. For
			// example, <answerId>A</answerId><answerContent>Yes</answerContent> adds option (A,
			// Yes) to the current question, and a second answerContent with no answerId of its own
			// would also get id A.
			String answerId = "";
			while (eType != XmlPullParser.END_DOCUMENT) {
				if (eType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (ProtocolKeys.validTime.equals(name)) {
						quizTitle = parser.nextText();
					} else if (ProtocolKeys.winner.equals(name)) {
						winningUsers.add(parser.nextText());
					} else if (ProtocolKeys.question.equals(name)) {
						question = new QuizQuestion();
						// The question is added to the list as soon as it opens, so the fields
						// read afterwards fill in an object the list already holds.
						questions.add(question);
					} else if (ProtocolKeys.questionId.equals(name) && question != null) {
						question.id = parser.nextText();
					} else if (ProtocolKeys.questionContent.equals(name) && question != null) {
						question.content = parser.nextText();
					} else if (ProtocolKeys.answerId.equals(name)) {
						answerId = parser.nextText();
					} else if (ProtocolKeys.answerContent.equals(name) && question != null) {
						question.getOptions().add(new QuizOption(answerId, parser.nextText()));
					}
				}
				eType = parser.next();
			}
		} catch (Exception e) {
			// Questions and winners read before the error stay in the lists.
			Logger.debug("ParseXML", "getQuestionXmlParser " + e.toString());
		}
	}

	/**
	 * 解析子菜单
	 * 
	 * @param xis
	 */
	private static void parseSubMenuXml(InputStream xis, Context context) {
		XmlPullParser parser = Xml.newPullParser();
		String name = null;
		try {
			parser.setInput(xis, "utf-8");
			int eType = parser.getEventType();
			// Cleared only after setInput succeeds, so a rejected input keeps the previous icons.
			subIcons.clear();
			while (eType != XmlPullParser.END_DOCUMENT) {
				switch (eType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if ("Icon".equals(name)) {
						ViewConfig icon = new ViewConfig();
						ContentPage contentpage = new ContentPage();
						ActionUrl click = new ActionUrl();
						String imgUrlNormal = null;
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attr_name = parser.getAttributeName(i);
							String attr_val = parser.getAttributeValue(i);
							if ("ID".equals(attr_name)) {
								icon.setTag(attr_val);
							} else if ("ImageURLnormal".equals(attr_name)) {
								imgUrlNormal = attr_val;
								icon.setLocalPath(imgUrlNormal);
							}
						}
						// The download thread starts as soon as the attributes are read, before
						// the children are parsed, and it receives the same icon object.
						// imgUrlNormal is null when the attribute is absent.
						new IconDownloadThread(icon, imgUrlNormal, context)
								.start();
						// Consumes events up to the matching </Icon>. The last loadUrl seen fills
						// the click target. If the document ends first, the icon is never added to
						// subIcons, even though its download has already started.
						while (true) {
							eType = parser.next();
							if (eType == XmlPullParser.END_DOCUMENT) {
								break;
							}
							switch (eType) {
							case XmlPullParser.START_TAG:
								if ("loadUrl".equals(parser.getName())) {
									for (int i = 0; i < parser
											.getAttributeCount(); i++) {
										if ("url".equals(parser
												.getAttributeName(i))) {
											click.setUrl(parser.getAttributeValue(i));
										} else if ("targetID".equals(parser
												.getAttributeName(i))) {
											click.setTitle(parser.getAttributeValue(i));
										}
									}
								}
								break;
							case XmlPullParser.END_TAG:
								if ("Icon".equals(parser.getName())) {
									contentpage.setAction(click);
									icon.setPayload(contentpage);
									subIcons.add(icon);
									// The break below leaves only the switch. Exiting the loop is
									// handled by the end-tag check that follows it.
									eType = parser.getEventType();
									break;
								}
							}
							if (eType == XmlPullParser.END_TAG
									&& "Icon".equals(parser.getName())) {
								break;
							}
						}
					}
					break;
				}
				// After an icon the parser is still on </Icon>, so this next() moves past it
				// before the outer loop continues.
				eType = parser.next();
			}
		} catch (Exception e) {
			Logger.debug("ParseXML", "getSubMenuXmlParser " + e.toString());
		}
	}

	/**
	 * Expects the parser on the <Urls> start tag and reads helpUrl and aboutUrl children into
	 * urls. It stops at </Urls>, at the end of the document, or at the first other start tag. In
	 * that last case the caller's next() then steps past that start tag, so parseLayerXml never
	 * handles that element.
	 */
	private static void parseUrls(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		while (true) {
			int eventType = parser.next();
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				return;

			case XmlPullParser.START_TAG:
				if (ProtocolKeys.helpUrl.equals(parser.getName())) {
					putUrl(parser, ProtocolKeys.helpUrl);
					break;
				}
				if (ProtocolKeys.aboutUrl.equals(parser.getName())) {
					putUrl(parser, ProtocolKeys.aboutUrl);
					break;
				}
				// 其他标签结束Urls的解析
				return;

			case XmlPullParser.END_TAG:
				String tag = "Urls";
				if (tag.equals(parser.getName())) {
					return;
				}
				break;
			}
		}
	}

	/**
	 * Only the first url attribute is stored. A tag without one adds nothing and leaves any
	 * earlier value for that key unchanged.
	 */
	private static void putUrl(XmlPullParser parser, String key) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if ("url".equals(parser.getAttributeName(i))) {
				urls.put(key, parser.getAttributeValue(i));
				break;
			}
		}
	}

	/**
	 * 解析配置XML,取得是那些Text
	 * 
	 * @param parser
	 * @return 文字配置, 文档提前结束时为null
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static LayoutConfig parseText(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		// Size, Height and Width go through Integer.valueOf. A non-numeric value throws
		// NumberFormatException, which neither parseLayerXml nor parseConfigXml catches.
		LayoutConfig txt = new LayoutConfig();
		ContentPage evl = new ContentPage();
		List files = new ArrayList();
		ActionUrl click = new ActionUrl();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attr_name = parser.getAttributeName(i);
			String attr_val = parser.getAttributeValue(i);
			if ("ID".equals(attr_name)) {
				txt.setId(attr_val);
			} else if ("Textcontent".equals(attr_name)) {
				txt.setText(attr_val);
			} else if ("Size".equals(attr_name) && attr_val != null) {
				txt.setSize(Integer.valueOf(attr_val).intValue());
			} else if ("Color".equals(attr_name)) {
				// Only the presence of the Color attribute matters: it triggers resetMaxValue, and
				// the attribute's value is not read.
				txt.resetMaxValue();
			} else if ("Height".equals(attr_name) && attr_val != null) {
				txt.setRow(Integer.valueOf(attr_val).intValue());
			} else if ("Width".equals(attr_name) && attr_val != null) {
				txt.setColumn(Integer.valueOf(attr_val).intValue());
			}
		}
		// Reads the children up to </Text>. A later loadUrl overwrites the URL and target of an
		// earlier one, and each changeLayerBackGround adds a FilePath in document order.
		while (true) {
			int eventType = parser.next();
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				// Reaching the end of the document before </Text> yields null, which parseLayerXml
				// adds to the layer's text list as it is.
				txt = null;
				return txt;
			case XmlPullParser.START_TAG:
				if ("loadUrl".equals(parser.getName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("url".equals(parser.getAttributeName(i))) {
							click.setUrl(parser.getAttributeValue(i));
						} else if ("targetID".equals(parser.getAttributeName(i))) {
							click.setTitle(parser.getAttributeValue(i));
						}
					}
					break;
				}
				if ("changeLayerBackGround".equals(parser.getName())) {
					FilePath file = new FilePath();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String attr_name = parser.getAttributeName(i);
						String attr_val = parser.getAttributeValue(i);
						if ("targetID".equals(attr_name)) {
							file.setDirectory(attr_val);
						} else if ("BackGroundImageUrl".equals(attr_name)) {
							file.setPath(attr_val);
						}
					}
					files.add(file);
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Text".equals(parser.getName())) {
					evl.setItems(files);
					evl.setAction(click);
					txt.setAction(evl);
					return txt;
				}
				break;
			}
		}
	}

	/**
	 * Logs the tag, the local path and the click target of each icon from the last sub-menu parse,
	 * one line per icon.
	 */
	public static void printSubIcons() {
		Logger.debug("ParseXML", "------------------- sub icon --------------------");
		ViewConfig icon;
		StringBuffer s;
		for (int i = 0; i < subIcons.size(); i++) {
			icon = subIcons.get(i);
			s = new StringBuffer();
			s.append(icon.getTag() + " ");
			s.append(icon.getLocalPath() + " ");
			s.append("[EventListener ");
			s.append("[loadUrl " + icon.getPayload().getAction().getTitle() + " "
					+ icon.getPayload().getAction().getUrl() + "] ");
			Logger.debug("ParseXML", s.toString());
		}
	}

	public static void parseSubMenuString(String cnt, Context context) {
		// getBytes uses the platform default charset, which Android fixes as UTF-8, matching the
		// encoding declared to the parser.
		InputStream xis = new ByteArrayInputStream(cnt.getBytes());
		parseSubMenuXml(xis, context);
	}

	/**
	 * 解析appwidget内容
	 * 
	 * @param xis
	 * @return 解析出错时为false
	 */
	public static boolean parseAppWidgetXml(InputStream xis) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(xis, "utf-8");
			int eType = parser.getEventType();

			String period = "";
			while (eType != XmlPullParser.END_DOCUMENT) {
				switch (eType) {
				case XmlPullParser.START_TAG:
					// An empty period sets sessionExpireMs to 0. A non-numeric value throws inside
					// Long.valueOf, which the catch below turns into a false result.
					if (ProtocolKeys.period.equals(parser.getName())) {
						period = parser.nextText();
						if (TextUtils.isEmpty(period)) {
							AppConfig.sessionExpireMs = 0L;
						} else {
							AppConfig.sessionExpireMs = Long.valueOf(period);
						}
						break;
					}
					// Items are built from name, desc and url as each </content> closes, and the
					// three values are reset after each item. For example, an item with only
					// <name>News</name> becomes (News, "", "") and does not inherit the previous
					// item's desc or url.
					if (ProtocolKeys.contentList.equals(parser.getName())) {
						String name = "";
						String desc = "";
						String url = "";
						appWidgets.clear();
						while (true) {
							eType = parser.next();
							if (eType == XmlPullParser.END_DOCUMENT) {
								break;
							}

							switch (eType) {
							case XmlPullParser.START_TAG:
								if (ProtocolKeys.name.equals(parser.getName())) {
									name = parser.nextText();
								} else if (ProtocolKeys.desc.equals(parser
										.getName())) {
									desc = parser.nextText();
								} else if (ProtocolKeys.url.equals(parser
										.getName())) {
									url = parser.nextText();
								}
								break;

							case XmlPullParser.END_TAG:
								if (ProtocolKeys.content.equals(parser.getName())) {
									appWidgets.add(new PushMessage(name, desc,
											url));
									name = "";
									desc = "";
									url = "";
								} else if (ProtocolKeys.contentList
										.equals(parser.getName())) {
									// This break leaves only the switch. The check after the
									// switch is what ends the item loop at </contentList>.
									break;
								}
								break;
							}

							if (eType == XmlPullParser.END_TAG
									&& ProtocolKeys.contentList.equals(parser
											.getName())) {
								break;
							}
						}
					}
					break;
				}
				eType = parser.next();
			}
		} catch (Exception e) {
			// On failure the list holds whatever items were added before the error, since it was
			// already cleared when contentList began.
			Logger.debug("ParseXML", "getAppWidgetXmlParser " + e.toString());
			return false;
		}

		// True does not mean any content was found. A document without a contentList leaves
		// appWidgets unchanged and still returns true.
		return true;
	}

	/**
	 * 解析xml, 取得是那些Icon
	 * 
	 * @param parser
	 * @return 图标配置, 文档提前结束时为null
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static ViewConfig parseIcon(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		// Attributes map as written: ImageURLnormal to the local path, ImageURLpress to the remote
		// path, marginRight to setMargin, marginButtom to setColumns and defaultPicURL to the
		// label. Only Height is null-checked before Integer.valueOf.
		ViewConfig icon = new ViewConfig();
		ContentPage evl = new ContentPage();
		List files = new ArrayList();
		ActionUrl click = new ActionUrl();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attr_name = parser.getAttributeName(i);
			String attr_val = parser.getAttributeValue(i);
			if ("ID".equals(attr_name)) {
				icon.setTag(attr_val);
			} else if ("Height".equals(attr_name) && attr_val != null) {
				icon.setHeight(Integer.valueOf(attr_val).intValue());
			} else if ("ImageURLnormal".equals(attr_name)) {
				icon.setLocalPath(attr_val);
			} else if ("ImageURLpress".equals(attr_name)) {
				icon.setRemotePath(attr_val);
			} else if ("Width".equals(attr_name)) {
				icon.setWidth(Integer.valueOf(attr_val).intValue());
			} else if ("marginRight".equals(attr_name)) {
				icon.setMargin(Integer.valueOf(attr_val).intValue());
			} else if ("marginButtom".equals(attr_name)) {
				icon.setColumns(Integer.valueOf(attr_val).intValue());
			} else if ("defaultPicURL".equals(attr_name)) {
				icon.setLabel(attr_val);
			}
		}
		// The child handling matches parseText: the last loadUrl wins, each changeLayerBackGround
		// adds a FilePath, and </Icon> attaches the collected action.
		while (true) {
			int eventType = parser.next();
			switch (eventType) {
			case XmlPullParser.END_DOCUMENT:
				// A document that ends before </Icon> yields null, which parseLayerXml adds to the
				// icon list.
				icon = null;
				return icon;
			case XmlPullParser.START_TAG:
				if ("loadUrl".equals(parser.getName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("url".equals(parser.getAttributeName(i))) {
							click.setUrl(parser.getAttributeValue(i));
						} else if ("targetID".equals(parser.getAttributeName(i))) {
							click.setTitle(parser.getAttributeValue(i));
						}
					}
					break;
				}
				if ("changeLayerBackGround".equals(parser.getName())) {
					FilePath file = new FilePath();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String attr_name = parser.getAttributeName(i);
						String attr_val = parser.getAttributeValue(i);
						if ("targetID".equals(attr_name)) {
							file.setDirectory(attr_val);
						} else if ("BackGroundImageUrl".equals(attr_name)) {
							file.setPath(attr_val);
						}
					}
					files.add(file);
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Icon".equals(parser.getName())) {
					evl.setItems(files);
					evl.setAction(click);
					icon.setPayload(evl);
					return icon;
				}
				break;
			}
		}

	}

	public static void printAnswer() {
		Logger.debug("ParseXML", "answer_resultCode: " + answerResultCode);
		Logger.debug("ParseXML", "answer_resultDesc: " + answerResultDesc);
	}

	/**
	 * Follows parseAppWidgetXml, but stores the period in heartbeatIntervalMs and the items in
	 * notifyItems. Errors are only logged, and no result is returned.
	 */
	public static void parseNotifyXml(InputStream xis) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(xis, "utf-8");
			int eType = parser.getEventType();
			String period = "";
			while (eType != XmlPullParser.END_DOCUMENT) {
				switch (eType) {
				case XmlPullParser.START_TAG:
					// An empty period gives 0. A non-numeric one throws and stops the whole parse
					// through the catch below.
					if (ProtocolKeys.period.equals(parser.getName())) {
						period = parser.nextText();
						if (TextUtils.isEmpty(period)) {
							AppConfig.heartbeatIntervalMs = 0L;
						} else {
							AppConfig.heartbeatIntervalMs = Long.valueOf(period);
						}
						break;
					}
					if (ProtocolKeys.contentList.equals(parser.getName())) {
						String name = "";
						String desc = "";
						String url = "";
						notifyItems.clear();
						while (true) {
							eType = parser.next();
							if (eType == XmlPullParser.END_DOCUMENT) {
								break;
							}
							switch (eType) {
							case XmlPullParser.START_TAG:
								if (ProtocolKeys.name.equals(parser.getName())) {
									name = parser.nextText();
								} else if (ProtocolKeys.desc.equals(parser
										.getName())) {
									desc = parser.nextText();
								} else if (ProtocolKeys.url.equals(parser
										.getName())) {
									url = parser.nextText();
								}
								break;
							case XmlPullParser.END_TAG:
								if (ProtocolKeys.content.equals(parser.getName())) {
									notifyItems.add(new PushMessage(name, desc,
											url));
									name = "";
									desc = "";
									url = "";
								} else if (ProtocolKeys.contentList
										.equals(parser.getName())) {
									break;
								}
								break;
							}
							if (eType == XmlPullParser.END_TAG
									&& ProtocolKeys.contentList.equals(parser
											.getName())) {
								break;
							}
						}
					}
					break;
				}
				eType = parser.next();
			}
		} catch (Exception e) {
			Logger.debug("ParseXML", "getNotifyXmlParser " + e.toString());
		}
	}

	private static String parseLayerXml(InputStream xis) {
		String result = "error";
		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			parser.setInput(xis, "utf-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("Layer".equals(parser.getName())) {
						String type = "";
						// This default is used when the Layer has no Height attribute. A
						// non-numeric Height throws NumberFormatException out of this method.
						int height = 65;
						String backgroudurl = null;
						List texts = new ArrayList();
						List icons = new ArrayList();
						int attr_count = parser.getAttributeCount();
						for (int i = 0; i < attr_count; i++) {
							if ("Type".equals(parser.getAttributeName(i))) {
								type = parser.getAttributeValue(i);
							}
							if ("Height".equals(parser.getAttributeName(i))) {
								height = Integer.valueOf(parser
										.getAttributeValue(i));
							}
							if ("BackGroudURL".equals(parser.getAttributeName(i))) {
								backgroudurl = parser.getAttributeValue(i);
							}
						}
						// Reads the layer's children. parseText and parseIcon return with the
						// parser on their own closing tags, so those end tags are never seen here
						// and do not close the layer.
						while (true) {
							eventType = parser.next();
							if (eventType == XmlPullParser.END_DOCUMENT) {
								break;
							}
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if ("Text".equals(parser.getName())) {
									LayoutConfig txt = parseText(parser);
									texts.add(txt);
								}
								if ("Icon".equals(parser.getName())) {
									ViewConfig icon = parseIcon(parser);
									icons.add(icon);
								}
								break;
							case XmlPullParser.END_TAG:
								// type非空时, 任一结束标签都结束当前Layer
								if (!type.equals("") && type != null) {
									Section sec = new Section(type,
											height, backgroudurl, texts,
											icons);
									// A later layer with the same Type replaces the earlier
									// Section.
									layers.put(type, sec);
									eventType = parser.getEventType();
									break;
								}
								break;
							}
							// This check is needed because the break inside the switch does not
							// leave the while loop.
							if (eventType == XmlPullParser.END_TAG
									&& !type.equals("") && type != null) {
								break;
							}
						}
						break;
					}
					// The root Layers tag supplies only the configuration version. Its children
					// are still read by this same loop.
					if ("Layers".equals(parser.getName())) {
						parseVersion(parser);
						break;
					}
					if ("DefaultClick".equals(parser.getName())) {
						parseDefaultClick(parser);
						break;
					}
					if ("Urls".equals(parser.getName())) {
						parseUrls(parser);
					}
					break;
				}
				eventType = parser.next();
			}
			// "true" is returned once the whole document has been read without an IOException or
			// XmlPullParserException, even if no Layer was found.
			result = "true";
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
			Logger.debug("ParseXML", "getXmlPullParser 1111 XmlPullParserException ");
			return result;
		}
		return result;
	}

	public static void printAppWidgets() {
		Logger.debug("ParseXML", "------------------- appwidget --------------------");
		Iterator<PushMessage> it = appWidgets.iterator();
		while (it.hasNext()) {
			PushMessage appwidget = it.next();
			Logger.debug("ParseXML", appwidget.toDisplayString());
		}
	}

	/**
	 * Only the first ConfigVersion attribute is used. Without one, AppConfig.versionName keeps its
	 * earlier value.
	 */
	private static void parseVersion(XmlPullParser parser) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if ("ConfigVersion".equals(parser.getAttributeName(i))) {
				AppConfig.versionName = parser.getAttributeValue(i);
				return;
			}
		}
	}

	/**
	 * 从本地Xml文件解析appwidget内容
	 */
	public static void loadLocalAppWidgets(Context context) {
		// The file lives in the app's internal files directory. When it is missing nothing
		// happens, and the boolean result of parseAppWidgetXml is not used.
		String path = context.getFilesDir() + "/appwidget_contents.xml";
		Logger.debug("ParseXML", "getAppWidgetXmlParserLocal fname = " + path);
		File fileCfg = new File(path);
		InputStream xis = null;
		if (fileCfg.exists()) {
			try {
				xis = new FileInputStream(fileCfg);
				parseAppWidgetXml(xis);
			} catch (FileNotFoundException e) {
				Logger.warn("ParseXML", e.toString());
			}
		}
	}

	/**
	 * Only the attributes that are present are written to AppConfig; the values of absent ones are
	 * left as they were.
	 */
	private static void parseDefaultClick(XmlPullParser parser) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if ("FristUrl".equals(parser.getAttributeName(i))) {
				AppConfig.serverUrl = parser.getAttributeValue(i);
				if (!AppConfig.serverUrl
						.endsWith("/")) {
					AppConfig.serverUrl += "/";
				}
			} else if ("PromptIcon".equals(parser.getAttributeName(i))) {
				AppConfig.firstLoadIconName = parser
						.getAttributeValue(i);
			} else if ("Tabtoptarget".equals(parser.getAttributeName(i))) {
				AppConfig.channelId = parser.getAttributeValue(i);
			}
		}
	}

	/**
	 * Logs each key of urls with its value in brackets, in the map's iteration order.
	 */
	private static void printUrls() {
		Logger.debug("ParseXML", "------------------- urls --------------------");
		for (Iterator iterator = urls.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Logger.debug("ParseXML", entry.getKey() + "[" + entry.getValue() + "]");
		}
	}

}
