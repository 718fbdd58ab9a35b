/*
 * Exercises the app's work outside its screens: the home-screen widget and its service, the
 * notification alarm, the boot and connectivity receivers, incoming SMS, the client-update check
 * and the content provider. Each test gets a fresh device and StubServer from Host, and setUp
 * resets static state the app keeps between runs. Receivers and services are called directly or
 * built with Robolectric. Results are read back through shadows of the widget, alarm and
 * notification managers, and through the log and the content resolver.
 */
package com.zalvafen.video.cctvvariety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.zalvafen.video.cctvvariety.appwidget.MyAppWidgetProvider;
import com.zalvafen.video.cctvvariety.appwidget.MyAppWidgetService;
import com.zalvafen.video.cctvvariety.broadcast.BootCompletedReceiver;
import com.zalvafen.video.cctvvariety.broadcast.ChkClientNewVersion;
import com.zalvafen.video.cctvvariety.broadcast.DconnectivityReceiver;
import com.zalvafen.video.cctvvariety.broadcast.SMSReceiveAndRead;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.notify.NotifyBroadcastReceiver;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.ui.activity.LoadingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

/**
 * Registering WidgetHost here makes every AppWidgetManager in these tests use it in place of the
 * stock shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.WidgetHost.class)
public class BackgroundTest {
	/** The home screen's part: an update for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		/**
		 * The shadow keeps views per widget id, so an update addressed to the provider is spread
		 * over all of that provider's ids; this is what lets widgetText see what the service set.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Item URIs add the key after the table, as in PROVIDER + "downloads/42".
	 */
	private static final String PROVIDER = "content://com.zalvafen.video.cctvvariety.provider.RichMediaProvider/";
	private StubServer stub;
	private Application app;

	@Before
	public void setUp() throws Exception {
		stub = Host.stub();
		app = Host.device();
		// Static fields of the app can keep values from an earlier test in the same run, so the
		// widget list starts empty and the login state at 0.
		ConfigParser.appWidgets.clear();
		AppConfig.loginState = 0;
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * getViewFor gives the views last applied to that widget id; the text read is the describe
	 * field the service fills.
	 */
	private String widgetText(int id) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.appwidget_describe)).getText().toString();
	}

	/**
	 * Robolectric only records startService, so the service is created and its onStartCommand run
	 * directly with flags 0 and start id 1; the action picks what the service does.
	 */
	private void widgetService(String action) {
		Intent intent = new Intent(action).setClass(app, MyAppWidgetService.class);
		Robolectric.buildService(MyAppWidgetService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void theWidgetShowsTheListStepsThroughItAndOpensTheApp() throws Exception {
		// Creating the widget runs the provider's update, which asks for the service; the recorded
		// start is checked for its action before it is run by hand.
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppWidgetProvider.class, R.layout.appwidget_provider);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("refresh_auto", service.getAction());
		widgetService("refresh_auto");
		// The list is fetched off the main thread, so the text is polled until the first entry
		// shows.
		Host.waitFor(() -> widgetText(id).startsWith("Evening gala | Tonight at eight"));
		ShadowAlarmManager.ScheduledAlarm alarm = Host.waitFor(() -> shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		// 600000 ms is a refresh every ten minutes.
		assertEquals(600000, alarm.interval);
		// The fetched list is kept in the files folder under this name.
		assertTrue(new File(app.getFilesDir(), "appwidget_contents.xml").exists());
		// From the first entry, next shows Talent final. Two previews steps then show Evening gala
		// and Behind the scenes, so previews walks back past the entry it started on.
		widgetService("next");
		Host.idle();
		assertTrue(widgetText(id).startsWith("Talent final"));
		widgetService("previews");
		Host.idle();
		assertTrue(widgetText(id).startsWith("Evening gala"));
		widgetService("previews");
		Host.idle();
		assertTrue(widgetText(id).startsWith("Behind the scenes"));
		assertEquals(2, MyAppWidgetProvider.getPreviousContentId(app));
		// as after the app's process is gone
		LoginActivity.appContext = null;
		ConfigParser.layers.clear();
		ConfigParser.appWidgets.clear();
		// With loginform set to MyAppWidgetProvider and no configuration left in memory,
		// LoginActivity loads the backstage page with the UUID appended.
		Intent open = new Intent(app, LoginActivity.class).putExtra("loginform", "MyAppWidgetProvider");
		Robolectric.buildActivity(LoginActivity.class, open).setup();
		assertTrue(shadowOf(LoginActivity.currentWebView).getLastLoadedUrl().startsWith(stub.base + "pages/backstage.html?UUID="));
	}

	@Test
	public void theWidgetSaysWhenThereIsNoNetworkOrNoList() throws Exception {
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppWidgetProvider.class, R.layout.appwidget_provider);
		// With the server stopped the fetch fails and the widget shows the fetch-failure text;
		// with no active network it shows the no-network text instead.
		stub.stop();
		widgetService("refresh_nonauto");
		Host.waitFor(() -> widgetText(id).equals(app.getString(R.string.appwidget_get_content_fail)));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		widgetService("refresh_nonauto");
		Host.waitFor(() -> widgetText(id).equals(app.getString(R.string.appwidget_no_network)));
		// A new server is started because tearDown stops whatever the stub field holds.
		stub = Host.stub();
	}

	@Test
	public void theAlarmFetchesTheListAndPostsNotificationsThatOpenTheApp() throws Exception {
		// The receiver is called with an empty intent; the test then waits for exactly three
		// notifications and inspects the first one's content intent.
		new NotifyBroadcastReceiver().onReceive(app, new Intent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The condition gives null until there are three, so waitFor keeps polling and then
		// returns the list itself.
		List<Notification> posted = Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 3 ? shadowOf(nm).getAllNotifications() : null);
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals("NotifyHandlerProvider", open.getStringExtra("loginform"));
		assertTrue(open.getStringExtra("login_loadurl").startsWith(stub.base + "pages/"));
		assertEquals(app.getPackageName() + ".ui.activity.LoadingActivity", open.getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = Host.waitFor(() -> shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		// 1800000 ms is thirty minutes between notification fetches.
		assertEquals(1800000, alarm.interval);
	}

	@Test
	public void bootArmsTheNotificationAlarm() {
		// The boot receiver arms the alarm with this interval, so the test sets it rather than
		// depend on what an earlier test left.
		AppConfig.heartbeatIntervalMs = 1800000L;
		// setPackage keeps delivery to the app's own receivers; idle then runs the delivery on the
		// main looper.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		Host.idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(1800000, alarm.interval);
		assertEquals(NotifyBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The boot receiver must also be registered for the action, because a real boot broadcast
		// reaches only registered receivers.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)));
	}

	@Test
	public void connectivityChangesAreLogged() {
		// Called directly; the receiver logs the network state under the DataStateReceiver tag.
		new DconnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		boolean logged = false;
		// One matching log item is enough, so every item for the tag is scanned.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataStateReceiver")) {
			logged |= item.msg.contains("STATE = CONNECTED");
		}
		assertTrue(logged);
	}

	/**
	 * Builds the raw bytes of an incoming message: a leading zero, a fixed byte, the sender's
	 * digit count and another fixed byte, then the digits two to a byte with the second digit in
	 * the high nibble. For 10650000 the pairs 10, 65, 00, 00 become 0x01, 0x56, 0x00, 0x00. An odd
	 * count is padded with F first, so 123 becomes 123F and is written as 0x21, 0xF3.
	 */
	private static byte[] deliverPdu(String sender, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		pdu.write(sender.length());
		pdu.write(0x81);
		String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		// Two zero bytes and a fixed seven-byte block come before the body, which GsmAlphabet
		// packs at seven bits a character.
		pdu.write(0);
		pdu.write(0);
		pdu.write(new byte[] { 0x62, 0x21, 0x51, 0x02, 0x00, 0x00, 0x00 }, 0, 7);
		byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
		pdu.write(text, 0, text.length);
		return pdu.toByteArray();
	}

	private void sms(String sender, String body) throws Exception {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		Bundle extras = new Bundle();
		// The pdus extra is an array whose items are the byte arrays of the message parts, as the
		// platform's SMS broadcast carries them.
		extras.putSerializable("pdus", new Object[] { deliverPdu(sender, body) });
		intent.putExtras(extras);
		new SMSReceiveAndRead().onReceive(app, intent);
	}

	@Test
	public void aWhitelistedSmsPostsANotificationAndSetsTheNextLoginType() throws Exception {
		// the whitelist comes in the configuration that the login downloads
		LoadingActivity loading = Host.launchAndAgree(app);
		// Waiting for the next started activity gives the login time to run and bring in its
		// configuration.
		Host.waitFor(() -> Host.nextStarted(loading));
		// Cleared so the final check shows that the accepted message set it.
		AppConfig.lastUrl = "";
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first message has the accepted body but another sender, and the second has the
		// accepted sender but another prefix, so neither may post anything.
		sms("10650000", "VARIETY[Gala]Tonight at eight[SMS01]Watch now");
		sms("10659000", "Hello[Gala]Tonight at eight[SMS01]Watch now");
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// The body splits on its brackets: Gala becomes the title, Tonight at eight the text, and
		// SMS01 goes into AppConfig.lastUrl.
		sms("10659000", "VARIETY[Gala]Tonight at eight[SMS01]Watch now");
		// The notification is posted under the id R.string.app_name.
		Notification notification = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals("Gala", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tonight at eight", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("SMS01", AppConfig.lastUrl);
	}

	@Test
	public void aNewerClientPostsTheUpdateNotification() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Before an APK folder is set, the check posts no update notification.
		new ChkClientNewVersion().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(nm).getNotification(R.string.app_name));
		File apks = Files.createTempDirectory("apk").toFile();
		// The package holds a single byte; its name carries version 1.2.0.0.
		Files.write(new File(apks, "client-1.2.0.0.apk").toPath(), new byte[1]);
		stub.apkDir = apks;
		new ChkClientNewVersion().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Notification update = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals(app.getString(R.string.client_new_version_message), update.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void theProviderServesEachTableByTableAndItemUris() {
		ContentResolver resolver = app.getContentResolver();
		// Each pair is a table name and the key column whose value the item URI selects.
		String[][] tables = { { "downloads", "contentID" }, { "shortcuts", "contentID" }, { "subscription", "subscriptionID" }, { "history", "context" } };
		for (String[] table : tables) {
			Uri uri = Uri.parse(PROVIDER + table[0]);
			for (String key : new String[] { "41", "42" }) {
				ContentValues values = new ContentValues();
				values.put(table[1], key);
				// insert gives null when it fails, so a non-null URI means the row was added; the
				// table name labels any failure.
				assertTrue(table[0], resolver.insert(uri, values) != null);
			}
			Cursor item = resolver.query(Uri.parse(PROVIDER + table[0] + "/42"), null, null, null, null);
			assertEquals(table[0], 1, item.getCount());
			item.moveToFirst();
			assertEquals("42", item.getString(item.getColumnIndex(table[1])));
			item.close();
			assertEquals(2, resolver.query(uri, null, null, null, null).getCount());
			// history skips the update step; the other tables change their uri column, or
			// subscriptionParam for subscription, on the row with key 42.
			if (!table[0].equals("history")) {
				ContentValues values = new ContentValues();
				values.put(table[0].equals("subscription") ? "subscriptionParam" : "uri", "changed");
				assertEquals(1, resolver.update(Uri.parse(PROVIDER + table[0] + "/42"), values, null, null));
			}
			// Deleting item 42 removes one row and leaves the row with key 41.
			assertEquals(1, resolver.delete(Uri.parse(PROVIDER + table[0] + "/42"), null, null));
			assertEquals(1, resolver.query(uri, null, null, null, null).getCount());
		}
	}
}
