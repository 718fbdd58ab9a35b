/*
 * Reveals the bottom image and the permit icon, then starts the bottom frame animation. It relies
 * on onCreate having assigned those views and on releaseBottomAnimation not having run yet.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.view.View;

/**
 * 显示动画Task
 */
final class ShowAnimationTask implements Runnable {
    final LoadingActivity activity;

    ShowAnimationTask(LoadingActivity loadingActivity) {
        activity = loadingActivity;
    }

    @Override
    public final void run() {
        activity.bottomImage.setVisibility(View.VISIBLE);
        activity.permitIcon.setVisibility(View.VISIBLE);
        LoadingActivity.startAnimation(activity.bottomAnimation);
    }
}
