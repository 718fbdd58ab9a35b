/*
 * Sets up and steers each Robolectric test. It resets the app's singletons, gives the device a SIM
 * and a device id, starts the StubServer on a fixed port, and can open the app from the launcher
 * and click through its notice. Tests then alternate between running the main looper and polling a
 * condition while the app's own threads work. A temporary security manager turns System.exit into
 * a returned status, and a view tree can be captured as a PNG and as its visible texts.
 */
package com.zalvafen.video.cctvvariety;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.zalvafen.video.cctvvariety.common.NotificationHelper;
import com.zalvafen.video.cctvvariety.download2.DownloadController;
import com.zalvafen.video.cctvvariety.net.ConnectionHelper;
import com.zalvafen.video.cctvvariety.ui.activity.LoadingActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;

/**
 * The host's part of a run: a device with a SIM card, the stand-in server, and ways to wait for
 * the app's own threads, to save what a view shows and to read its texts.
 */
public final class Host {
	/**
	 * Read from the stub.port system property, with 18080 as the default; MainScreenTest writes
	 * 18080 into its page prefix.
	 */
	public static final int PORT = Integer.getInteger("stub.port", 18080);
	/**
	 * MainScreenTest reads this value back from the bridge's terminal info.
	 */
	public static final String IMSI = "460030912121001";

	/** A fresh device for each test: the app's singletons of an earlier test are dropped. */
	public static Application device() {
		NotificationHelper.instance = null;
		ConnectionHelper.instance = null;
		DownloadController.instance = null;
		Application app = RuntimeEnvironment.getApplication();
		// The permission lets the app read the subscriber and device ids set just below.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setDeviceId("860000000000001");
		// a device's web view lets the app reach the cookie sync manager
		CookieSyncManager.createInstance(app);
		return app;
	}

	public static StubServer stub() throws Exception {
		return StubServer.start(PORT);
	}

	/** Opens the app from the launcher. */
	public static LoadingActivity launch(Application app) {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
		return Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
	}

	/** Launches and agrees to the notice, as a first-time user does. */
	public static LoadingActivity launchAndAgree(Application app) throws Exception {
		LoadingActivity activity = launch(app);
		// A Boolean condition, so waitFor returns once it gives TRUE.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		return activity;
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		// Each round advances the main looper by 25 ms and sleeps 25 ms of real time, so 800
		// rounds allow about 20 seconds of each. Any value but null and FALSE ends the wait, so a
		// condition returning an object, as in waitFor(() -> nextStarted(a)), hands that object
		// back.
		for (int i = 0; i < 800; i++) {
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** What System.exit becomes while an action runs under exitOf. */
	static final class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	public interface Action {
		void run() throws Exception;
	}

	/** Runs the action and returns the status it exits the app with; fails when it does not exit. */
	@SuppressWarnings("removal")
	public static int exitOf(Action action) throws Exception {
		System.setSecurityManager(new SecurityManager() {
			// Every other check passes, so only exiting is intercepted.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Exit is a SecurityException, the unchecked type checkExit may throw, so it
				// passes through the app's code without being declared.
				throw new Exit(status);
			}
		});
		try {
			action.run();
		} catch (Throwable e) {
			// The Exit may arrive wrapped in other exceptions, so the whole cause chain is
			// searched.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof Exit) {
					return ((Exit) t).status;
				}
			}
			// Anything else is rethrown as the Exception or Error it was.
			if (e instanceof Exception) {
				throw (Exception) e;
			}
			throw (Error) e;
		} finally {
			// Removed in every case, so later code runs without this manager.
			System.setSecurityManager(null);
		}
		// Reached only when the action returned without calling System.exit.
		throw new AssertionError("the app did not exit");
	}

	/** Runs what the app posted to the main looper. */
	public static void idle() {
		// Runs what is already due on the main looper without moving its clock forward.
		ShadowLooper.idleMainLooper();
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static void save(View view, String name) throws Exception {
		View root = view.getRootView();
		// A view that was never laid out has width 0, which createBitmap rejects, so it is first
		// measured at 320 wide and at most 480 tall.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The texts of the shown text views under view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view.getRootView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view is skipped together with its whole subtree. The rest is walked depth first
		// in child order, and empty texts are left out.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
