/*
 * Checks that a launcher start of LoadingActivity shows the first-run notice, whose ok button
 * reads Agree.
 */
package com.zalvafen.video.cctvvariety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalvafen.video.cctvvariety.ui.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsTheFirstRunNotice() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.zalvafen.video.cctvvariety", LoadingActivity.class.getName());
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		// Runs any work the activity posted to the main looper before the dialog is looked up.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// ok_button is looked up among the dialog's own views, not the activity's.
		assertEquals("Agree", ((TextView) dialog.findViewById(R.id.ok_button)).getText().toString());
	}
}
