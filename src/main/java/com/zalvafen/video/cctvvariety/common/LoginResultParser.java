/*
 * SAX handler that turns a login response into a map keyed by tag name. startElement creates the
 * map at LoginResp and raises a per-tag flag for each tracked child. characters copies the
 * accumulated text into the map for the flagged tag. endElement lowers the flag and clears the
 * text buffer. The map is null until a LoginResp element opens, so LoginResp must come before any
 * tracked tag.
 */
package com.zalvafen.video.cctvvariety.common;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.zalvafen.video.cctvvariety.log.Logger;

/**
 * XML parser for the login result.
 */
public final class LoginResultParser extends DefaultHandler {
    private Map results;
    private String currentTag = null;
    private StringBuffer textBuffer;

    private int inLoginResult = 0;
    private int inUpgradeType = 0;
    private int inClientUpdateUri = 0;
    private int inReleaseNote = 0;
    private int inIsConfigUpdate = 0;
    private int inConfigUpdateUri = 0;
    private int inUuid = 0;
    private int inQas = 0;
    private int inExpTime = 0;
    private int inPicUrl = 0;
	
	/**
	 * Maps a tag name to its 0/1 "inside" flag. Tags that aren't listed are ignored, so their text
	 * is never stored.
	 */
	private void setTagFlag(String tagName, int flag) {
		if ("LoginResult".equals(tagName)) {
			inLoginResult = flag;
		} else if ("UpgradeType".equals(tagName)) {
			inUpgradeType = flag;
		} else if ("ClientUpdateUri".equals(tagName)) {
			inClientUpdateUri = flag;
		} else if ("ReleaseNote".equals(tagName)) {
			inReleaseNote = flag;
		} else if ("IsConfigUpdate".equals(tagName)) {
			inIsConfigUpdate = flag;
		} else if ("ConfigUpdateUri".equals(tagName)) {
			inConfigUpdateUri = flag;
		} else if ("UUID".equals(tagName)) {
			inUuid = flag;
		} else if ("QAS".equals(tagName)) {
			inQas = flag;
		} else if ("ExpTime".equals(tagName)) {
			this.inExpTime = flag;
		} else if ("PicUrl".equals(tagName)) {
			this.inPicUrl = flag;
		}
	}
	
	public Map getResults() {
		return results;
	}


	// 解析一个字符数据时发生
	/**
	 * Process value of a tag.
	 * <p/>
	 * The text of the open tag is stored in results; QAS is set to "false"
	 * unless its value is the success code.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
	    // A text node may arrive in several calls. The buffer keeps growing, and each call re-puts
	    // the full text so far, so the map ends up holding the whole value.
	    textBuffer.append(new String(ch, start, length));

	    Logger.debug("LoginResultXML", "tagName:" + currentTag + ",value:"
	            + textBuffer.toString());

	    // Only the first raised flag in this order wins. Text read while no tracked flag is up
	    // stays in the buffer but is never stored, for example whitespace between children of
	    // LoginResp.
	    if (inLoginResult == 1) {
	        results.put("LoginResult", textBuffer.toString());
	    } else if (inUpgradeType == 1) {
	        results.put("UpgradeType", textBuffer.toString());
	    } else if (inClientUpdateUri == 1) {
	        results.put("ClientUpdateUri", textBuffer.toString());
	    } else if (inReleaseNote == 1) {
	        results.put("ReleaseNote", textBuffer.toString());
	    } else if (inIsConfigUpdate == 1) {
	        results.put("IsConfigUpdate", textBuffer.toString());
	    } else if (inConfigUpdateUri == 1) {
	        results.put("ConfigUpdateUri", textBuffer.toString());
	    } else if (inUuid == 1) {
	        results.put("UUID", textBuffer.toString());
        } else if (inQas == 1) {
            // QAS starts as "true" from startElement and can only be turned to "false" here. For
            // example, "01" leaves it "true", while "00" sets it to "false".
            if (!AppConfig.successCode.equals(textBuffer.toString())) {
                results.put("QAS", "false");
            }
        } else if (inExpTime == 1) {
            results.put("ExpTime", textBuffer.toString());
        } else if (inPicUrl == 1) {
            results.put("PicUrl", textBuffer.toString());
        }
	}

	// 解析到元素结束的时候执行一些后续操作
	@Override
	public void endElement(String namespaceURI, String localName,
			String qName) {

		// Parsers that aren't namespace aware pass an empty localName, so qName is used in that
		// case.
		this.currentTag = (localName.length() == 0) ? qName : localName;
		this.setTagFlag(this.currentTag, 0);
		// Clearing the buffer here keeps text from one element out of the next one.
		this.textBuffer = new StringBuffer("");
	}

	// 解析到元素开始的时候执行一些预备操作
	/**
	 * Check if it's the beginning of <LoginResp> tag.
	 * <p/>
	 * Initialize results object and set default QAS attribute to "true" if so.
	 * Otherwise the flag of the tag is set.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {

	    this.currentTag = (localName.length() == 0) ? qName : localName; // 获取元素名称
	
	    // 如果遇到<LoginResp>标签，新建返回结果的Map对象，并设置解析标志为初始化
	    if ("LoginResp".equals(this.currentTag)) { 
	        // A new map replaces any earlier one, so the results of a previous LoginResp are
	        // discarded.
	        this.results = new HashMap();                  // 生成 结果返回Map对象
	        this.results.put("QAS", "true");
	    } else {
	        this.setTagFlag(this.currentTag, 1);
	    }
	
	    this.textBuffer = new StringBuffer("");
	}

}
