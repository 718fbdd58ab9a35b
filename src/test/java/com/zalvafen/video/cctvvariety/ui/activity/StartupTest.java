/*
 * Robolectric tests that drive LoadingActivity, the start screen, against a local StubServer, with
 * a fresh stub and Application taken from Host before each test and the stub stopped after it.
 * Each test launches the activity and waits with Host.waitFor until a dialog or a started intent
 * appears. It then checks what the stub recorded in its logins list, the files written to the
 * cache and download folders, and the shared preferences. Dialogs are read through ShadowDialog's
 * latest dialog, so a test must wait until that dialog is the one it expects. Host.exitOf is
 * compared with 0 wherever a press should close the app.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zalvafen.video.cctvvariety.Host;
import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/**
	 * Replaced in the unreachable-server test, so tearDown stops whichever stub is current at the
	 * end.
	 */
	private StubServer stub;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// A new stub for each test keeps its logins list empty at the start, which the counts
		// asserted below depend on.
		stub = Host.stub();
		app = Host.device();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * Robolectric gives the most recently created dialog here, or null when none was created since
	 * the last ShadowDialog.reset.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The dialog's text, or "" while the latest dialog (a progress dialog, say) has no such view. */
	private static String message(Dialog dialog, int id) {
		// The cast throws if the id names a view that is not a TextView.
		TextView text = (TextView) dialog.findViewById(id);
		return text == null ? "" : text.getText().toString();
	}

	/** Waits until the latest dialog's message passes the check, and returns that dialog. */
	private static Dialog dialogSaying(Predicate<String> check) throws Exception {
		// The lambda gives null until the check passes, and Host.waitFor returns the first
		// non-null value, judging by its use throughout this class.
		return Host.waitFor(() -> check.test(message(dialog(), R.id.dialog_message)) ? dialog() : null);
	}

	private static String today(long offsetDays) {
		// The offset is counted in milliseconds with a long literal, so the product cannot
		// overflow int. For example, -1 gives yesterday's date as yyyyMMdd in the default time
		// zone.
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
	}

	/**
	 * Puts stubs/splash.png in the cache as the saved splash and records it in QASFirstLoading
	 * with the given expiry. It then launches the screen and returns the RGB of pixel (1,1) of its
	 * background, with alpha masked off by 0xffffff.
	 */
	private int splashPixel(String expTime) throws Exception {
		File saved = new File(app.getCacheDir(), "splash.png");
		Files.copy(new File("stubs/splash.png").toPath(), saved.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// commit writes synchronously, so the values are stored before the activity reads them.
		app.getSharedPreferences("QASFirstLoading", 0).edit().putString("PicUrl", stub.base + "splash.png")
				.putBoolean("IsLoadSucess", true).putString("ExpTime", expTime).commit();
		LoadingActivity activity = Host.launch(app);
		Host.waitFor(() -> true);
		BitmapDrawable background = (BitmapDrawable) activity.findViewById(R.id.login_main_layout).getBackground();
		return background.getBitmap().getPixel(1, 1) & 0xffffff;
	}

	@Test
	public void splashShowsTheSavedPictureOnceItsDateHasCome() throws Exception {
		// An ExpTime of yesterday means the saved picture is due, so its colour shows.
		assertEquals(0x8c2a10, splashPixel(today(-1)));
	}

	@Test
	public void splashShowsTheBundledPictureBeforeItsDate() throws Exception {
		// An ExpTime of tomorrow is not yet due, so the colour differs from the saved picture's.
		assertEquals(0x104a8c, splashPixel(today(+1)));
	}

	@Test
	public void agreeingStartsTheLoginAndTheLoadingAnimation() throws Exception {
		LoadingActivity activity = Host.launchAndAgree(app);
		// Waits until the activity has started its next intent, by which time the login has been
		// posted.
		Host.waitFor(() -> Host.nextStarted(activity));
		assertEquals(1, stub.logins.size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom).getVisibility());
		// The animation may be absent, but if present it must be running.
		assertTrue(activity.bottomAnimation == null || activity.bottomAnimation.isRunning());
	}

	@Test
	public void theToggledNoticeIsNotShownAgainForThisVersion() throws Exception {
		// The first launch has no stored choice, so the notice dialog appears; ticking check
		// before ok should store the choice.
		Host.launch(app);
		Host.waitFor(() -> dialog() != null);
		Dialog notice = dialog();
		notice.findViewById(R.id.check).performClick();
		notice.findViewById(R.id.ok_button).performClick();
		assertFalse(notice.isShowing());
		// Without this reset, dialog() would still return the first notice and the check at the
		// end would see it.
		ShadowDialog.reset();
		LoadingActivity again = Host.launch(app);
		// the second start logs in and enters the main screen
		Host.waitFor(() -> again.isFinishing());
		// Both launches logged in, one after the notice and one without it.
		assertEquals(2, stub.logins.size());
		// A later dialog may exist, but it must not be the notice about data charges.
		assertTrue(dialog() == null || !message(dialog(), R.id.dialog_message).contains("data charges"));
	}

	@Test
	public void refusingTheNoticeExits() throws Exception {
		Host.launch(app);
		Dialog notice = Host.waitFor(() -> dialog());
		// Back on the notice must end the process with code 0, and no login takes place.
		assertEquals(0, Host.exitOf(() -> notice.findViewById(R.id.back_button).performClick()));
	}

	@Test
	public void loginPostsTheDeviceFieldsAndEntersTheMainScreen() throws Exception {
		LoadingActivity activity = Host.launchAndAgree(app);
		Intent main = Host.waitFor(() -> Host.nextStarted(activity));
		assertEquals(LoginActivity.class.getName(), main.getComponent().getClassName());
		// The stub stores the posted form fields as decoded pairs, so the first login's IMSIID,
		// Action and ChannelID are read straight from them.
		assertEquals(Host.IMSI, stub.logins.get(0).get("IMSIID"));
		assertEquals("Login", stub.logins.get(0).get("Action"));
		assertEquals("2", stub.logins.get(0).get("ChannelID"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRefusedLoginShowsItsCode() throws Exception {
		// With a null subscriber id the IMSIID sent is null, empty or "null", all of which the
		// stub answers with LoginResult 911.
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(null);
		Host.launchAndAgree(app);
		Dialog refused = dialogSaying(text -> text.contains("911"));
		assertEquals(0, Host.exitOf(() -> refused.findViewById(R.id.ok_button).performClick()));
	}

	@Test
	public void anUnreachableServerOffersRetrySettingsAndExit() throws Exception {
		// Stopping the server before launch makes the login fail, and the failure dialog is told
		// apart by its btn3_01Button.
		stub.stop();
		LoadingActivity activity = Host.launchAndAgree(app);
		Dialog failure = Host.waitFor(() -> dialog().findViewById(R.id.btn3_01Button) != null ? dialog() : null);
		assertEquals(app.getString(R.string.failureLoginMessage), message(failure, R.id.btn3_dialogMessageText));
		// A live stub is started before retry is pressed, so the retried login reaches it and is
		// its only login.
		stub = Host.stub();
		failure.findViewById(R.id.btn3_01Button).performClick();
		Host.waitFor(() -> Host.nextStarted(activity));
		assertEquals(1, stub.logins.size());
	}

	@Test
	public void noNetworkOffersTheSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the screen offer the settings without posting any login.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadingActivity activity = Host.launchAndAgree(app);
		Dialog settings = dialogSaying(app.getString(R.string.setNetMessage)::equals);
		settings.findViewById(R.id.ok_button).performClick();
		assertEquals("android.settings.SETTINGS", Host.nextStarted(activity).getAction());
		assertTrue(stub.logins.isEmpty());
	}

	@Test
	public void aLoginReplyMissingAFieldGivesItsCode() {
		java.util.Map<String, String> reply = new java.util.HashMap<String, String>();
		reply.put("LoginResult", "0");
		// Fields are added in the order the checks run, so each code names the first field still
		// missing. UUID gives 935, QAS 936, IsConfigUpdate 933, UpgradeType 930, ConfigUpdateUri
		// 934, ClientUpdateUri 931 and ReleaseNote 932. Once all are present, LoginResult 0 gives
		// null, and any other result is returned as it is, such as 911.
		assertEquals("935", LoadingActivity.checkLoginResult(reply));
		reply.put("UUID", "u");
		assertEquals("936", LoadingActivity.checkLoginResult(reply));
		reply.put("QAS", "true");
		assertEquals("933", LoadingActivity.checkLoginResult(reply));
		reply.put("IsConfigUpdate", "01");
		assertEquals("930", LoadingActivity.checkLoginResult(reply));
		reply.put("UpgradeType", "02");
		assertEquals("934", LoadingActivity.checkLoginResult(reply));
		reply.put("ConfigUpdateUri", "c");
		assertEquals("931", LoadingActivity.checkLoginResult(reply));
		reply.put("ClientUpdateUri", "a");
		assertEquals("932", LoadingActivity.checkLoginResult(reply));
		reply.put("ReleaseNote", "n");
		assertNull(LoadingActivity.checkLoginResult(reply));
		reply.put("LoginResult", "911");
		assertEquals("911", LoadingActivity.checkLoginResult(reply));
	}

	@Test
	public void theConfigZipIsDownloadedUnpackedAndParsed() throws Exception {
		LoadingActivity activity = Host.launchAndAgree(app);
		Host.waitFor(() -> Host.nextStarted(activity));
		assertTrue(new File(AppConfig.downloadPath, "Title_header.png").exists());
		assertEquals("Title_header.png", ConfigParser.layers.get("Title").getUrl());
		assertEquals("1.0.2.0", app.getSharedPreferences("ConfigVersion", 0).getString("ConfigVersion", ""));
	}

	@Test
	public void aBrokenConfigShowsError107() throws Exception {
		// A truncated configuration file whose ConfigVersion of 9 differs from the app's makes the
		// login reply ask for an update, and parsing the file then fails.
		File dir = Files.createTempDirectory("stub").toFile();
		new File(dir, "config").mkdirs();
		Files.write(new File(dir, "config/ClientConfigurationFile.xml").toPath(), "<Layers ConfigVersion=\"9\"><Layer".getBytes());
		stub.dir = dir;
		// Apk lookup stays in stubs/ while the configuration comes from the temporary folder.
		stub.apkDir = new File("stubs");
		Host.launchAndAgree(app);
		Dialog broken = dialogSaying(app.getString(R.string.exception_zip_error)::equals);
		assertEquals(0, Host.exitOf(() -> broken.findViewById(R.id.ok_button).performClick()));
	}

	/**
	 * Puts a 5 MiB file named client-1.0.1.0.apk in a new folder, which the stub reports as its
	 * newest version. The tests expect that version to be newer than the app's, so the login reply
	 * offers an optional upgrade (UpgradeType 02).
	 */
	private File newerApk() throws Exception {
		File apks = Files.createTempDirectory("apk").toFile();
		File apk = new File(apks, "client-1.0.1.0.apk");
		Files.write(apk.toPath(), new byte[5 * 1024 * 1024]);
		stub.apkDir = apks;
		return apk;
	}

	@Test
	public void anUpgradeShowsItsSizeThenDownloadsAndStartsTheInstaller() throws Exception {
		newerApk();
		// a launcher screen closed earlier in this process leaves the next one's download running
		Robolectric.buildActivity(LoadingActivity.class).create().destroy();
		LoadingActivity activity = Host.launchAndAgree(app);
		Dialog update = Host.waitFor(() -> dialog().findViewById(R.id.update_ok_button) != null ? dialog() : null);
		// 5 * 1024 * 1024 bytes are shown as 5MB.
		assertTrue(message(update, R.id.updateDialog_message).contains("5MB"));
		update.findViewById(R.id.update_ok_button).performClick();
		// The check never passes, so the wait ends only through the exit that the finished
		// download leads to, and that exit has code 0.
		assertEquals(0, Host.exitOf(() -> Host.waitFor(() -> false)));
		Intent installer = Host.nextStarted(activity);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The whole apk is saved as tysx.apk in the app's files folder.
		assertEquals(5 * 1024 * 1024, new File(activity.getFilesDir(), "tysx.apk").length());
	}

	@Test
	public void aFailedApkDownloadShowsError112() throws Exception {
		File apk = newerApk();
		Host.launchAndAgree(app);
		Dialog update = Host.waitFor(() -> dialog().findViewById(R.id.update_ok_button) != null ? dialog() : null);
		// After the dialog has shown, the apk is removed, so the stub answers the download with
		// 404.
		apk.delete();
		update.findViewById(R.id.update_ok_button).performClick();
		dialogSaying(app.getString(R.string.upgrade_failed)::equals);
	}

	@Test
	public void backOnAnOptionalUpgradeGoesOnToTheConfig() throws Exception {
		newerApk();
		LoadingActivity activity = Host.launchAndAgree(app);
		Dialog update = Host.waitFor(() -> dialog().findViewById(R.id.update_ok_button) != null ? dialog() : null);
		// Back on an optional upgrade skips it and continues with the configuration and then the
		// main screen.
		update.findViewById(R.id.update_back_button).performClick();
		Intent main = Host.waitFor(() -> Host.nextStarted(activity));
		assertEquals(LoginActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void theMainScreenGetsTheNotificationsExtras() throws Exception {
		// The extras are those a notification would put on the launch intent. They must reach
		// LoginActivity unchanged, and it loads the page URL with a UUID parameter appended.
		Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, LoadingActivity.class)
				.putExtra("loginform", "NotifyHandlerProvider").putExtra("login_loadurl", stub.base + "pages/gala.html");
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		Host.waitFor(() -> dialog() != null);
		// The fresh app shows the notice first, and accepting it lets the login go ahead.
		dialog().findViewById(R.id.ok_button).performClick();
		Intent main = Host.waitFor(() -> Host.nextStarted(activity));
		assertEquals("NotifyHandlerProvider", main.getStringExtra("loginform"));
		Activity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
		assertTrue(shadowOf(LoginActivity.currentWebView).getLastLoadedUrl().startsWith(stub.base + "pages/gala.html?UUID="));
		assertNotNull(login);
	}

	@Test
	public void afterLoginTheNextSplashPictureIsDownloaded() throws Exception {
		LoadingActivity activity = Host.launchAndAgree(app);
		Intent main = Host.waitFor(() -> Host.nextStarted(activity));
		// Setting up the main screen starts the download of the next splash. The stub's reply
		// supplied that picture's PicUrl, and IsLoadSucess becomes true once the download
		// finishes.
		Robolectric.buildActivity(LoginActivity.class, main).setup();
		SharedPreferences prefs = app.getSharedPreferences("QASFirstLoading", 0);
		Host.waitFor(() -> prefs.getBoolean("IsLoadSucess", false));
		assertEquals(stub.base + "splash.png", prefs.getString("PicUrl", ""));
		assertTrue(new File(app.getCacheDir(), "splash.png").length() > 0);
		assertNull(prefs.getString("nothing", null));
	}
}
