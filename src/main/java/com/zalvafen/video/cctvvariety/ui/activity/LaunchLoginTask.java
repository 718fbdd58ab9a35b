/*
 * Leaves the loading screen for LoginActivity. It first releases the bottom frame animation, then
 * starts LoginActivity and finishes this activity. loginForm and loginLoadUrl from the launching
 * intent are forwarded under the same extra keys, but only when non-empty, so otherwise
 * LoginActivity gets no such extra.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.log.Logger;

/**
 * 启动登陆Task
 */
final class LaunchLoginTask implements Runnable {
    final LoadingActivity activity;

    LaunchLoginTask(LoadingActivity loadingActivity) {
        activity = loadingActivity;
    }

    @Override
    public final void run() {
        Logger.debug("LoadingActivity", "===animationStop=== ");
        LoadingActivity.releaseBottomAnimation(activity);
        final Intent intent = new Intent(activity.context, LoginActivity.class);
        if (!TextUtils.isEmpty(activity.loginForm)) {
            intent.putExtra("loginform", activity.loginForm);
        }
        if (!TextUtils.isEmpty(activity.loginLoadUrl)) {
            intent.putExtra("login_loadurl", activity.loginLoadUrl);
        }
        activity.context.startActivity(intent);
        activity.finish();
    }
}
