/*
 * Tests ConfigParser and related parsers against files under stubs. setUp points
 * AppConfig.downloadPath at the activity's files directory, copies the stub client configuration
 * there, clears the static layers map and parses the configuration. Each test then reads the
 * static results that parse leaves in AppConfig fields, ConfigParser.urls and layers. Because
 * these results live in static fields, the clear keeps one test's layers from leaking into the
 * next. Other tests feed inline XML or a built zip to the sub-menu, login, answer and unzip code.
 */
package com.zalvafen.video.cctvvariety.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.common.LoginResultParser;
import com.zalvafen.video.cctvvariety.net.LoginConnector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.downloadPath = activity.getFilesDir() + "/";
		// Files.copy fails when the target already exists, so this relies on a fresh files
		// directory for each test.
		Files.copy(new File("stubs/config/ClientConfigurationFile.xml").toPath(),
				new File(AppConfig.downloadPath, "ClientConfigurationFile.xml").toPath());
		ConfigParser.layers.clear();
		// A null file name is accepted, and a successful parse is reported as the string "true".
		assertEquals("true", ConfigParser.parseConfigXml(null, activity));
	}

	@Test
	public void aConfigZipUnpacksWithItsFolders() throws Exception {
		File zip = new File(activity.getCacheDir(), "config.zip");
		java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip));
		// A directory entry comes before the file inside it. unzipFile writes into
		// AppConfig.downloadPath, and the 2-byte entry must come out at its full length.
		out.putNextEntry(new java.util.zip.ZipEntry("TabTop/"));
		out.putNextEntry(new java.util.zip.ZipEntry("TabTop/news.png"));
		out.write(new byte[] { 1, 2 });
		out.close();
		assertEquals(true, com.zalvafen.video.cctvvariety.log.Utility.unzipFile(zip));
		assertEquals(2, new File(AppConfig.downloadPath, "TabTop/news.png").length());
	}

	@Test
	public void theDefaultsAndUrlsAreRead() {
		assertEquals("http://127.0.0.1:18080/pages/", AppConfig.serverUrl);
		assertEquals("2", AppConfig.channelId);
		assertEquals("1.0.2.0", AppConfig.versionName);
		assertEquals("http://127.0.0.1:18080/pages/help.html", ConfigParser.urls.get(ProtocolKeys.helpUrl));
		assertEquals("http://127.0.0.1:18080/pages/about.html", ConfigParser.urls.get(ProtocolKeys.aboutUrl));
	}

	@Test
	public void theTitleLayerHasItsTextAndLogo() {
		// Sizes are read as ints, and image names carry the layer name as a prefix, as in
		// Title_header.png.
		Section title = ConfigParser.layers.get("Title");
		assertEquals(50, title.getSize());
		assertEquals("Title_header.png", title.getUrl());
		assertEquals("titleText", title.getItems().get(0).getId());
		assertEquals(20, title.getItems().get(0).getSize());
		assertEquals("logo", title.getOptions().get(0).getCaption());
		assertEquals("Title_logo.png", title.getOptions().get(0).getLocalPath());
	}

	@Test
	public void aTabHasItsPageAndItsBackgroundChanges() {
		LayoutConfig news = ConfigParser.layers.get("TabTop").getItems().get(0);
		assertEquals(5, ConfigParser.layers.get("TabTop").getItems().size());
		assertEquals("News", news.getText());
		assertEquals("http://127.0.0.1:18080/pages/news.html", news.getAction().getAction().getUrl());
		assertEquals("main", news.getAction().getAction().getTitle());
		List<FilePath> changes = news.getAction().getItems();
		assertEquals("SubMenu", changes.get(1).getDirectory());
		assertEquals("SubMenu_news.png", changes.get(1).getPath());
		// A tab without background changes gives an empty list, not null.
		assertEquals(0, ConfigParser.layers.get("TabTop").getItems().get(1).getAction().getItems().size());
	}

	@Test
	public void theSubMenuTemplateAndTheFooterIcons() {
		ViewConfig template = ConfigParser.layers.get("SubMenu").getOptions().get(0);
		assertEquals(56, template.getHeight());
		assertEquals(6, template.getMargin());
		assertEquals(2, template.getColumns());
		assertEquals("SubMenu_default.png", template.getLabel());
		List<ViewConfig> footer = ConfigParser.layers.get("TabFooter").getOptions();
		assertEquals(5, footer.size());
		assertEquals("back", footer.get(0).getCaption());
		// The back icon has an empty URL, while the home icon carries both a normal and a pressed
		// image.
		assertEquals("", footer.get(0).getPayload().getAction().getUrl());
		assertEquals("TabFooter_home.png", footer.get(2).getLocalPath());
		assertEquals("TabFooter_home_press.png", footer.get(2).getRemotePath());
		assertEquals("http://127.0.0.1:18080/pages/index.html", footer.get(2).getPayload().getAction().getUrl());
	}

	@Test
	public void aPagesSubMenuXmlGivesIconsWithPages() {
		ConfigParser.parseSubMenuString("<SubMenu>\n  <Icon ID=\"s1\" ImageURLnormal=\"/icons/sub1.png\">\n    <loadUrl url=\"/news.html\"/>\n  </Icon>\n"
				+ "  <Icon ID=\"s2\" ImageURLnormal=\"/icons/sub2.png\"><loadUrl url=\"javascript:$Show.next()\"/></Icon>\n</SubMenu>", activity);
		assertEquals(2, ConfigParser.subIcons.size());
		assertEquals("icons_sub1.png", ConfigParser.subIcons.get(0).getLocalPath());
		assertEquals("http://127.0.0.1:18080/pages/news.html", ConfigParser.subIcons.get(0).getPayload().getAction().getUrl());
		assertEquals("javascript:$Show.next()", ConfigParser.subIcons.get(1).getPayload().getAction().getUrl());
	}

	@Test
	public void aBrokenConfigIsAnError() throws Exception {
		// Truncated XML makes parseConfigXml return "error" instead of throwing.
		Files.write(new File(AppConfig.downloadPath, "broken.xml").toPath(), "<Layers><Layer Type=\"Title\"".getBytes());
		assertEquals("error", ConfigParser.parseConfigXml("broken.xml", activity));
	}

	@Test
	public void aLoginReplyParsesWithWhitespaceBetweenItsElements() throws Exception {
		// The reply has whitespace text between its elements. parseHeaders still reads each
		// element, maps QAS 00 to "false", and leaves UpgradeType out when the reply has none.
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new StringEntity("<?xml version=\"1.0\"?>\n<LoginResp>\n  <LoginResult>0</LoginResult>\n"
				+ "  <UUID>u-1</UUID>\n  <QAS>00</QAS>\n  <IsConfigUpdate>00</IsConfigUpdate>\n</LoginResp>\n"));
		Map result = new LoginConnector(activity).parseHeaders(response);
		assertEquals("0", result.get("LoginResult"));
		assertEquals("u-1", result.get("UUID"));
		assertEquals("false", result.get("QAS"));
		assertNull(result.get("UpgradeType"));
		assertEquals(LoginResultParser.class, new LoginResultParser().getClass());
	}

	@Test
	public void anAnswerReplyGivesItsCodeAndText() {
		// Results are stored in the static answerResultCode and answerResultDesc fields rather
		// than returned.
		ConfigParser.parseAnswerXml(new ByteArrayInputStream("<answerResp>\n <resultCode>1</resultCode>\n <resultDesc>Wrong</resultDesc>\n</answerResp>".getBytes()));
		assertEquals("1", ConfigParser.answerResultCode);
		assertEquals("Wrong", ConfigParser.answerResultDesc);
	}
}
