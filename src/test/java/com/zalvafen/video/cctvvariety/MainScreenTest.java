/*
 * Exercises LoginActivity, the main screen, against the configuration that start-up leaves in the
 * files folder and against the StubServer's pages. setUp copies stubs/config there, clears the
 * parsed layers so they are read again, builds the activity and takes the AliansBridge interface
 * from its web view. Tests then click views, call the bridge as a page would, or call the web view
 * clients by hand. Results are read from LoginActivity's static views, the web view's last URL,
 * recorded activity starts, dialogs, toasts and background bitmaps.
 */
package com.zalvafen.video.cctvvariety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvafen.video.cctvvariety.bridge.ProxyBridge;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.external.ExternalWebView;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	/**
	 * Uses 18080, the default of Host.PORT.
	 */
	private static final String PAGES = "http://127.0.0.1:18080/pages/";
	private StubServer stub;
	private Application app;
	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;
	private ProxyBridge bridge;

	@Before
	public void setUp() throws Exception {
		stub = Host.stub();
		app = Host.device();
		// the configuration as the start-up leaves it: the zip's files, flat, in the files folder
		File root = new File("stubs/config");
		for (File dir : root.listFiles()) {
			for (File file : dir.isDirectory() ? dir.listFiles() : new File[] { dir }) {
				// A file one folder down gets the folder as a prefix, so stubs/config/icons/a.png
				// is copied as icons_a.png, while top-level files keep their names. Only one level
				// of folders is walked.
				String name = root.toPath().relativize(file.toPath()).toString().replace('/', '_');
				Files.copy(file.toPath(), new File(app.getFilesDir(), name).toPath());
			}
		}
		// Cleared so the new activity parses the copied files rather than keep layers from an
		// earlier test.
		ConfigParser.layers.clear();
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
		bridge = (ProxyBridge) shadowOf(LoginActivity.currentWebView).getJavascriptInterface("AliansBridge");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private static String lastUrl() {
		return shadowOf(LoginActivity.currentWebView).getLastLoadedUrl();
	}

	private static int color(View view) {
		// Takes the pixel at 1,1 of the background bitmap with the alpha byte masked off; the
		// view's background must be a BitmapDrawable.
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(1, 1) & 0xffffff;
	}

	/** Scaled pictures are kept in 16 bits: each channel matches to within 8. */
	private static boolean near(int expected, int actual) {
		// Compares blue, green and red in turn, leaving alpha out. For 0x6e1a3c against 0x701c38
		// the gaps are 4, 2 and 2, so the colours match.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}

	private static void assertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), near(expected, actual));
	}

	@Test
	public void theHeaderComesFromTheTitleLayer() {
		TextView title = (TextView) activity.findViewById(R.id.headerText);
		assertEquals("Variety", title.getText().toString());
		// getTextSize gives pixels.
		assertEquals(20f, title.getTextSize(), 0.01f);
		assertColor(0x6e1a3c, color(activity.findViewById(R.id.headerLayout)));
		assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.headerImage)).getDrawable());
	}

	@Test
	public void aTabLoadsItsPageAndItsBackgrounds() {
		TextView first = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.topmenu)).getChildAt(0);
		assertEquals("News", first.getText().toString());
		first.performClick();
		assertTrue(lastUrl().startsWith(PAGES + "news.html?UUID="));
		// Tab backgrounds are compared exactly, without the tolerance that near allows.
		assertEquals(0x9e5c2a, color(activity.findViewById(R.id.topmenu)));
		assertEquals(0x5c9e2a, color(activity.findViewById(R.id.submenu)));
		// the account goes before an anchor
		LoginActivity.currentWebView.loadUrl(PAGES + "news.html?day=1#top");
		// The URL already has a query, so UUID joins it with & and lands before #top.
		assertEquals(PAGES + "news.html?day=1&UUID=" + AppConfig.accountName + "#top", lastUrl());
	}

	@Test
	public void aPageHandsSubMenuIconsThatDownloadAndLoadTheirPages() throws Exception {
		// loadUrl paths starting with a slash become pages under PAGES, as /shows.html does below.
		bridge.refreshLayer("SubMenu", "<SubMenu><Icon ID=\"s1\" ImageURLnormal=\"/icons/sub1.png\"><loadUrl url=\"/news.html\"/></Icon>"
				+ "<Icon ID=\"s2\" ImageURLnormal=\"/icons/sub2.png\"><loadUrl url=\"/shows.html\"/></Icon></SubMenu>");
		SubMenuLayout menu = LoginActivity.subMenuLayout;
		// The icon pictures download in the background, so the test waits until the first icon
		// shows a pixel near 0x60b060.
		Host.waitFor(() -> near(0x60b060, ((BitmapDrawable) menu.getIcons()[0].getDrawable()).getBitmap().getPixel(1, 1)));
		assertEquals(2, menu.getChildCount());
		menu.getIcons()[1].performClick();
		assertTrue(lastUrl().startsWith(PAGES + "shows.html?UUID="));
	}

	@Test
	public void theBottomBarLoadsPagesShowsPressedIconsAndGoesBack() {
		BottomMenuLayout bar = (BottomMenuLayout) activity.findViewById(R.id.bottommenu);
		assertEquals(5, bar.menuItems.length);
		// the downloaded icon keeps its configured width and height
		assertEquals(64, ((BitmapDrawable) bar.menuItems[2].getBackground()).getBitmap().getWidth());
		assertEquals(60, ((BitmapDrawable) bar.menuItems[2].getBackground()).getBitmap().getHeight());
		bar.menuItems[2].performClick();
		assertTrue(lastUrl().startsWith(PAGES + "index.html?UUID="));
		// A lone ACTION_DOWN at 1,1 switches item 3 to its pressed picture.
		bar.menuItems[3].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertColor(0xdb80d0, color(bar.menuItems[3]));
		activity.findViewById(R.id.main_firstLoadLayout).setVisibility(View.GONE);
		bar.menuItems[0].performClick();
		// Item 0 opens an AlertDialog rather than loading a page.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}

	@Test
	public void loadingShowsTheBarDisablesMenusAndErrorsShow404() {
		WebView web = LoginActivity.currentWebView;
		// The first page is PAGES with only the UUID query added.
		assertTrue(lastUrl().startsWith(PAGES + "?UUID="));
		shadowOf(web).getWebViewClient().onPageStarted(web, PAGES, null);
		assertEquals(View.VISIBLE, LoginActivity.webLoadingBar.getVisibility());
		// The view with id 0 is disabled while a page loads and enabled again when loading ends.
		assertFalse(activity.findViewById(0).isEnabled());
		// Error code -2 makes the web view show the bundled 404.html asset.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", PAGES);
		assertEquals("file:///android_asset/404.html", lastUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, PAGES);
		assertEquals(View.GONE, LoginActivity.webLoadingBar.getVisibility());
		assertTrue(activity.findViewById(0).isEnabled());
	}

	@Test
	public void aLoadStillRunningAfterTwelveSecondsShowsAToast() throws Exception {
		WebView web = LoginActivity.currentWebView;
		shadowOf(web).getWebViewClient().onPageStarted(web, PAGES + "slow.html", null);
		// Twelve seconds of looper time take 480 of waitFor's 25 ms rounds, within its limit of
		// 800.
		Host.waitFor(() -> app.getString(R.string.webview_toast_network_poor).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theExternalViewOpensFlipsAndSendsRtspToThePlayer() {
		ExternalWebView external = LoginActivity.externalWebView;
		// openWebView posts its work to the main looper, so idle runs it before the URL is
		// checked.
		bridge.openWebView(PAGES + "gala.html");
		Host.idle();
		assertEquals(PAGES + "gala.html", shadowOf(external).getLastLoadedUrl());
		shadowOf(external).getWebViewClient().onPageStarted(external, PAGES + "gala.html", null);
		shadowOf(external).getWebViewClient().onPageFinished(external, PAGES + "gala.html");
		// Network images are unblocked once the page finishes.
		assertFalse(external.getSettings().getBlockNetworkImage());
		shadowOf(external).getWebChromeClient().onProgressChanged(external, 100);
		// Progress 100 flips the main view flipper to index 1.
		assertEquals(1, LoginActivity.mainViewFlipper.getCurrentIndex());
		// An rtsp link in the external view opens MediaPlayerActivity with fromPlace
		// externalpages.
		shadowOf(external).getWebViewClient().shouldOverrideUrlLoading(external, "rtsp://127.0.0.1/live");
		Intent player = Host.nextStarted(activity);
		assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("externalpages", player.getBundleExtra("viewinfo").getString("fromPlace"));
	}

	@Test
	public void aStreamLinkWithNoAppToPlayItIsIgnored() {
		WebView web = LoginActivity.currentWebView;
		LoginActivity.hideProgress("test");
		// With checkActivities on, starting an activity that nothing resolves throws, yet the link
		// must still be reported as handled. It is switched off again so later steps are
		// unaffected.
		shadowOf(app).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "rtsp://127.0.0.1/live"));
		shadowOf(app).checkActivities(false);
	}

	@Test
	public void disableTouchMasksTheMenusUntilEnableTouchLoadsThePendingPage() {
		// The URL is held while touch is disabled and loaded only when enableTouch runs.
		bridge.disableTouch(PAGES + "pending.html");
		Host.idle();
		assertFalse(activity.findViewById(0).isEnabled());
		assertFalse(lastUrl().startsWith(PAGES + "pending.html"));
		bridge.enableTouch();
		Host.idle();
		assertTrue(lastUrl().startsWith(PAGES + "pending.html"));
		assertTrue(activity.findViewById(0).isEnabled());
	}

	@Test
	public void theFirstLoadOverlayHidesOnTapAndRemembersItsToggle() {
		View overlay = activity.findViewById(R.id.main_firstLoadLayout);
		assertTrue(overlay.isShown());
		// After the toggle, tapping the overlay hides it and saves state true in FirstLoading,
		// which a new LoginActivity reads so that it starts without the overlay.
		activity.findViewById(R.id.main_fl_firstLoad).performClick();
		overlay.performClick();
		assertFalse(overlay.isShown());
		assertTrue(app.getSharedPreferences("FirstLoading", 0).getBoolean("state", false));
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(next.findViewById(R.id.main_firstLoadLayout).isShown());
	}

	@Test
	public void backStepsBackInTheWebViewOrAsksToExit() throws Exception {
		activity.findViewById(R.id.main_firstLoadLayout).setVisibility(View.GONE);
		shadowOf(LoginActivity.currentWebView).setCanGoBack(true);
		// With history present, back is consumed and calls goBack once.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(1, shadowOf(LoginActivity.currentWebView).getGoBackInvocations());
		shadowOf(LoginActivity.currentWebView).setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button leaves the activity running.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button ends in System.exit(0), which exitOf catches; idle runs inside the
		// action so posted work that exits is caught too.
		assertEquals(0, Host.exitOf(() -> {
			again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle();
		}));
	}

	@Test
	public void theOptionsMenuLoadsAboutAndHelpAndClearsTheCache() {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		assertTrue(lastUrl().startsWith(PAGES + "about.html?UUID="));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertTrue(lastUrl().startsWith(PAGES + "help.html?UUID="));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
		Host.idle();
		assertEquals(app.getString(R.string.clear_cache_start), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(LoginActivity.currentWebView).wasClearCacheCalled());
		// The second toast comes two seconds of looper time later, so the clock is moved forward
		// instead of only idled.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(app.getString(R.string.clear_cache_over), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookmarksAreAddedListedAndDeleted() throws Exception {
		// addShortCut gives 0 when it adds and 1 for a contentID already bookmarked; delShortCut
		// likewise gives 1 when there is nothing left to delete.
		assertEquals(0, bridge.addShortCut("c1", 2, PAGES + "gala.html", "gala.png"));
		assertEquals(1, bridge.addShortCut("c1", 2, PAGES + "gala.html", "gala.png"));
		JSONObject mark = new JSONArray(bridge.getShortCuts()).getJSONObject(0);
		assertEquals("c1", mark.getString("contentID"));
		assertEquals(2, mark.getInt("contentType"));
		assertEquals(0, bridge.delShortCut("c1"));
		assertEquals(1, bridge.delShortCut("c1"));
		assertEquals("[]", bridge.getShortCuts());
	}

	@Test
	public void subscriptionsAreSavedListedAndDeleted() throws Exception {
		// The parameter string is stored as given and returned under subscriptionParam.
		assertEquals(0, bridge.saveSubInfo("s1", "{\"show\":\"gala\"}"));
		assertEquals("{\"show\":\"gala\"}", new JSONArray(bridge.getSubInfo()).getJSONObject(0).getString("subscriptionParam"));
		assertEquals(0, bridge.delSubInfo("s1"));
		assertEquals("[]", bridge.getSubInfo());
	}

	@Test
	public void searchHistoryKeepsTheTenNewestKeywords() throws Exception {
		// Of k0 to k11 the two oldest, k0 and k1, fall out, leaving ten; adding k5 again still
		// leaves ten.
		for (int i = 0; i < 12; i++) {
			bridge.addSearchKeyword("k" + i);
			// the provider stamps each keyword with the real clock
			Thread.sleep(2);
		}
		bridge.addSearchKeyword("k5");
		String history = bridge.getSearchKeywords();
		assertEquals(10, new JSONArray(history).length());
		assertFalse(history.contains("\"k0\""));
		assertFalse(history.contains("\"k1\""));
		assertTrue(history.contains("\"k11\""));
		bridge.deleteSearchKeywords();
		assertEquals("[]", bridge.getSearchKeywords());
	}

	@Test
	public void userDeviceAndCacheValuesAreKept() throws Exception {
		// The saved name comes back from getUserInfo; the terminal info carries Host.IMSI as imsi
		// and the account name as uuid.
		bridge.saveUserInfo("li", "secret");
		assertEquals("li", new JSONObject(bridge.getUserInfo()).getString("userName"));
		JSONObject terminal = new JSONObject(bridge.getTerminalInfo());
		assertEquals(Host.IMSI, terminal.getString("imsi"));
		assertEquals(AppConfig.accountName, terminal.getString("uuid"));
		bridge.putCacheMap("city", "Beijing");
		assertEquals("Beijing", bridge.getCacheValue("city"));
	}

	@Test
	public void pagesShowAndHideLayersAndChangeTextsIconsAndTabs() {
		View tabs = activity.findViewById(R.id.topmenu);
		bridge.hideLayer("TabTop");
		Host.idle();
		assertEquals(View.GONE, tabs.getVisibility());
		bridge.showLayer("TabTop");
		bridge.hideLayer("SubMenu");
		bridge.changeText("title", "Beijing");
		// changeIcon home selects bottom item 2, and tabEventListener 0 gives the tab bar the
		// colour the first tab's click gave it.
		bridge.changeIcon("home");
		bridge.tabEventListener("0");
		bridge.showToast("hello");
		Host.idle();
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.submenu).getVisibility());
		assertEquals("Beijing", ((TextView) activity.findViewById(R.id.headerText)).getText().toString());
		assertEquals(2, BottomMenuLayout.selectedIndex);
		assertEquals(0x9e5c2a, color(tabs));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		LoginActivity.currentWebView.scrollTo(0, 50);
		// webscrollToTop resets the scroll after scrollTo(0, 50); disableScroll holds a URL that
		// enableScroll then loads.
		bridge.webscrollToTop();
		bridge.disableScroll(PAGES + "later.html");
		Host.idle();
		assertEquals(0, LoginActivity.currentWebView.getScrollY());
		bridge.enableScroll();
		assertTrue(lastUrl().startsWith(PAGES + "later.html"));
	}

	@Test
	public void shareSendsTheTextToAChooser() {
		bridge.startShare("Watch the gala");
		Host.idle();
		Intent chooser = Host.nextStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent travels inside the chooser as EXTRA_INTENT, typed as plain text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Watch the gala", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("text/plain", send.getType());
	}

	@Test
	public void anInstalledAppIsStarted() {
		ActivityInfo info = new ActivityInfo();
		info.packageName = "com.example.radio";
		info.name = "com.example.radio.Main";
		// Registering the activity lets the package manager resolve it, so the app starts it
		// directly with the JSON as jsonparam.
		shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
		bridge.startExTask("com.example.radio", "com.example.radio.Main", "{\"id\":1}", stub.base + "client-1.0.0.0.apk");
		Intent started = Host.nextStarted(activity);
		assertEquals("com.example.radio.Main", started.getComponent().getClassName());
		assertEquals("{\"id\":1}", started.getStringExtra("jsonparam"));
	}

	@Test
	public void aMissingAppIsDownloadedAfterAWarningAndInstalled() throws Exception {
		// An unresolved package shows the not-installed warning. Agreeing downloads the APK from
		// the URL to tysx_extask_apk.apk in the files folder and opens the installer on that file.
		bridge.startExTask("com.example.none", "com.example.none.Main", "{}", stub.base + "client-1.0.0.0.apk");
		Host.idle();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.extask_not_exist_warning_msg),
				((TextView) warning.findViewById(R.id.dialog_message)).getText().toString());
		warning.findViewById(R.id.ok_button).performClick();
		Intent installer = Host.waitFor(() -> Host.nextStarted(activity));
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(app.getFilesDir(), "tysx_extask_apk.apk");
		assertEquals(android.net.Uri.fromFile(apk), installer.getData());
		assertEquals(new File("stubs/client-1.0.0.0.apk").length(), apk.length());
	}

	@Test
	public void aFailedAppDownloadShowsError124() throws Exception {
		// The download of client-0.apk fails, so the error dialog follows the warning, and
		// extTaskRunning ends up cleared.
		bridge.startExTask("com.example.none", "com.example.none.Main", "{}", stub.base + "client-0.apk");
		Host.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		Host.waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()
				.equals(app.getString(R.string.extask_download_error_msg)));
		assertFalse(AppConfig.extTaskRunning);
	}

	@Test
	public void playVideoOpensThePlayerWithItsBundle() {
		LoginActivity.setProgressShowing();
		// The part after | in the page argument becomes fromPlace, home here; Program arrives as
		// playMode program, and both ad pages are passed on.
		bridge.playVideo(stub.base + "videos/sample.3gp", new String[] { PAGES + "ad.html", PAGES + "end.html" },
				PAGES + "index.html|home", "Home", "Program", "v1");
		Host.idle();
		Intent player = Host.nextStarted(activity);
		assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
		android.os.Bundle info = player.getBundleExtra("viewinfo");
		assertEquals(stub.base + "videos/sample.3gp", info.getString("videoURL"));
		assertEquals("program", info.getString("playMode"));
		assertEquals("home", info.getString("fromPlace"));
		assertEquals(2, info.getStringArray("adPage").length);
		// a video with no ad pages closes its player
		bridge.playVideo(stub.base + "videos/sample.3gp", null, PAGES + "index.html|home", "Home", "Program", "v1");
		Host.idle();
		// The recorded intent is built into a real player, which finishes at once and starts
		// nothing further.
		MediaPlayerActivity empty = Robolectric.buildActivity(MediaPlayerActivity.class, Host.nextStarted(activity)).setup().get();
		assertTrue(empty.isFinishing());
		assertEquals(null, Host.nextStarted(empty));
	}
}
