/*
 * Runs one full start of the app under Robolectric. It launches LoadingActivity with a launcher
 * intent and waits for the notice dialog, then saves and prints both screens. It clicks agree,
 * builds LoginActivity from the intent the loading screen recorded, and saves that screen too.
 * Host supplies the device, the StubServer and the waiting.
 */
package com.zalvafen.video.cctvvariety;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zalvafen.video.cctvvariety.ui.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * The start command's host, not a test: it launches the app from its launcher as Android does,
 * lets it run against the stand-in server, taps the notice's agree button as a user would, and
 * saves each screen as PNG under target/screens while printing its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer stub = Host.stub();
		Host.device();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.zalvafen.video.cctvvariety", LoadingActivity.class.getName());
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		// waitFor returns the dialog itself once getLatestDialog stops giving null.
		Dialog notice = Host.waitFor(() -> ShadowDialog.getLatestDialog());
		show(loading.getWindow().getDecorView(), "1-launcher");
		show(notice.getWindow().getDecorView(), "2-notice");
		notice.findViewById(R.id.ok_button).performClick();
		Intent main = Host.waitFor(() -> Host.nextStarted(loading));
		// Robolectric only records started activities, so the recorded intent is used to build the
		// next one by hand.
		Activity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
		// A condition of true ends on the first round, so this runs a single 25 ms pass of the
		// main looper before the screen is saved.
		Host.waitFor(() -> true);
		show(login.getWindow().getDecorView(), "3-main");
		stub.stop();
	}

	private static void show(android.view.View view, String name) throws Exception {
		Host.save(view, name);
		System.out.println("== " + name + " (target/screens/" + name + ".png)\n" + Host.texts(view));
	}
}
