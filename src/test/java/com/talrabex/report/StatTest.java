/*
 * Robolectric tests of the statistics pipeline: records queued in StatDao, batch uploads by
 * StatService, and their arrival at a stub server whose reports list holds what it received. Each
 * test gets a fresh stub and device from Host, and StatService's statics are reset first, because
 * statics and the shared StatDao outlive a single test. Upload work is asynchronous, so the
 * helpers wait for the nth report, for a condition, or for the SDK's workers to go idle before
 * asserting.
 */
package com.talrabex.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.talrabex.sdk.db.StatDao;
import com.talrabex.sdk.model.EventRecord;
import com.talrabex.sdk.model.PageRecord;
import com.zalvafen.video.cctvvariety.Host;
import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.MediaPlayerActivity;
import com.zalvafen.video.cctvvariety.R;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatTest {
	private StubServer stub;
	private Application app;
	private StatDao dao;

	@Before
	public void setUp() throws Exception {
		stub = Host.stub();
		app = Host.device();
		// StatService statics carry over between tests. Clearing phase and session makes each
		// test's init begin from phase 0 with no session.
		StatService.phase = 0;
		StatService.session = null;
		dao = StatDao.getInstance(app);
	}

	@After
	public void tearDown() {
		// Stops whichever stub the test last used. aFailedBatchKeepsTheQueue starts a new one, so
		// this call always has a stub to stop.
		stub.stop();
	}

	private void initialised() throws Exception {
		StatService.init(app);
		// Waits on both sides: the stored row, then the in-memory session together with its
		// appSign.
		Host.waitFor(() -> dao.loadSession() != null);
		Host.waitFor(() -> StatService.session != null && StatService.appSign != null);
	}

	private static EventRecord event(String id) {
		EventRecord event = new EventRecord();
		event.time = "2026-12-15 20:00:00";
		event.eventId = id;
		event.label = "queued";
		// Tests identify events by eventId; the label and the fixed time only fill the row.
		event.detail = "";
		return event;
	}

	private JSONObject report(int index) throws Exception {
		// Blocks until more than index reports have arrived; index 0 is the first report.
		return new JSONObject(Host.waitFor(() -> stub.reports.size() > index ? stub.reports.get(index) : null));
	}

	/** The first report from index on whose list under key has records. */
	private JSONObject reportWith(String key, int index) throws Exception {
		JSONObject sent = report(index);
		// Example: if report 0 carries only events, reportWith("pages", 0) moves on to report 1
		// and checks it.
		while (sent.getJSONArray(key).length() == 0) {
			sent = report(++index);
		}
		return sent;
	}

	/** Waits until the SDK's two workers have run every task queued before this call. */
	private static void drained() throws Exception {
		// Three parties: the two tasks plus this thread. The barrier trips only when both workers
		// are inside a barrier task at the same time, so neither is still busy with earlier work.
		// If that takes more than 20 seconds, await throws and the test fails.
		CyclicBarrier barrier = new CyclicBarrier(3);
		for (int i = 0; i < 2; i++) {
			StatService.executor.execute(() -> {
				try {
					barrier.await();
				} catch (Exception e) {
				}
			});
		}
		barrier.await(20, TimeUnit.SECONDS);
	}

	@Test
	public void initStoresTheSessionAndUploadsTheQueueInOneBatch() throws Exception {
		// Queued before init, so the first batch must carry both the event and the page.
		dao.insertEvent(event("e1"));
		PageRecord page = new PageRecord();
		page.name = "LoginActivity";
		dao.insertPage(page);
		StatService.init(app);
		JSONObject batch = report(0);
		assertEquals("e1", batch.getJSONArray("events").getJSONObject(0).getString("eventId"));
		assertEquals(Host.IMSI, batch.getJSONObject("session").getString("imsi"));
		// The queues are cleared only after the upload succeeds, so they empty after report 0
		// arrives.
		Host.waitFor(() -> dao.loadEventRecords().isEmpty() && dao.loadPageRecords().isEmpty());
		// The stored interval must become 86400 after the batch.
		Host.waitFor(() -> dao.loadSession().reportInterval == 86400);
		assertEquals(Host.IMSI, dao.loadSession().imsi);
	}

	@Test
	public void aBatchPolicyQueuesLaterRecordsInsteadOfSending() throws Exception {
		dao.insertEvent(event("e1"));
		dao.insertEvent(event("e2"));
		initialised();
		Host.waitFor(() -> dao.loadSession().reportInterval == 86400);
		// Dropping only the in-memory session leaves the stored row, with its 86400 interval, for
		// the second init.
		StatService.session = null;
		initialised();
		Host.waitFor(() -> StatService.phase == 1);
		StatService.onEvent("e3", "later");
		Host.waitFor(() -> dao.loadEventRecords().size() == 1);
		// Exactly one report: e1 and e2 went out in the first batch, and e3 stayed queued.
		assertEquals(1, stub.reports.size());
	}

	@Test
	public void aFailedBatchKeepsTheQueue() throws Exception {
		// With the stub stopped, the batch upload fails.
		stub.stop();
		dao.insertEvent(event("e1"));
		initialised();
		// Lets the failed attempt finish before the queue is checked.
		drained();
		assertEquals(1, dao.loadEventRecords().size());
		stub = Host.stub();
	}

	@Test
	public void aRecordQueuedWhileABatchUploadsStaysForTheNext() throws Exception {
		dao.insertEvent(event("e1"));
		// Loading sets lastEvent to e1's row id. e2 gets a higher id, so clearRecords keeps it.
		// Example: with ids 1 and 2, the delete removes _id <= 1.
		assertEquals(1, dao.loadEventRecords().size());
		dao.insertEvent(event("e2"));
		dao.clearRecords();
		assertEquals(1, dao.loadEventRecords().size());
		assertEquals("e2", dao.loadEventRecords().get(0).eventId);
	}

	@Test
	public void theMainScreenSendsItsPageRecord() throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		Host.waitFor(() -> StatService.session != null);
		// The page record is expected after the pause, possibly in a later report than the first,
		// which reportWith handles.
		screen.pause();
		JSONObject sent = reportWith("pages", 0);
		assertEquals("LoginActivity", sent.getJSONArray("pages").getJSONObject(0).getString("name"));
	}

	@Test
	public void playingAVideoSendsAnEvent() throws Exception {
		initialised();
		LoginActivity.setProgressShowing();
		Intent intent = new Intent(app, MediaPlayerActivity.class).putExtra("viewinfo",
				com.zalvafen.video.cctvvariety.PlayerTest.viewInfo(stub.base + "videos/sample.3gp", "home", "program"));
		Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
		JSONObject sent = report(0);
		// The first event of the first report must carry the id the player screen reports.
		assertEquals("0020020010", sent.getJSONArray("events").getJSONObject(0).getString("eventId"));
	}

	@Test
	public void withoutANetworkAnEventIsQueued() throws Exception {
		initialised();
		// With no active network, the event must be stored rather than sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StatService.onEvent("0020020001", "video download");
		Host.waitFor(() -> dao.loadEventRecords().size() == 1);
		assertEquals("video download", dao.loadEventRecords().get(0).label);
		assertTrue(stub.reports.isEmpty());
	}

	@Test
	public void aCrashIsSentAsACrashEvent() throws Exception {
		initialised();
		// the previous handler may end the process: the report is sent before it runs
		int[] sentBefore = { -1 };
		// This handler records how many reports the stub had at the moment it was called.
		// registerCrashHandler then takes its place.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> sentBefore[0] = stub.reports.size());
		StatService.registerCrashHandler(app);
		// Called directly on the test thread, so the crash path runs without ending the test.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertEquals(1, sentBefore[0]);
		JSONObject crash = report(0).getJSONArray("events").getJSONObject(0);
		assertEquals("crashReport", crash.getString("eventId"));
		// The detail carries the exception's class and message.
		assertTrue(crash.getString("detail").contains("IllegalStateException: boom"));
	}

	@Test
	public void exitRecordsTheSessionTrafficForTheNextBatch() throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		Host.waitFor(() -> StatService.session != null);
		screen.get().findViewById(R.id.main_firstLoadLayout).setVisibility(View.GONE);
		screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		// The exit status captured by Host.exitOf must be 0.
		assertEquals(0, Host.exitOf(() -> {
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle();
		}));
		// Exiting stores one traffic record instead of sending it.
		Host.waitFor(() -> dao.loadTrafficRecords().size() == 1);
		assertEquals("MOBILE", dao.loadTrafficRecords().get(0).network);
		int before = stub.reports.size();
		// A fresh init sends the queued traffic. Starting from before skips the reports that
		// arrived earlier.
		StatService.session = null;
		StatService.init(app);
		JSONObject batch = reportWith("traffic", before);
		assertEquals(1, batch.getJSONArray("traffic").length());
	}
}
