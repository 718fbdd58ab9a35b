/*
 * Handles the notice dialog shown on message 2 and keeps its choices in the QASFirstLoading
 * preferences file. Clicking the checkbox view toggles the isnotice flag and its drawable. The
 * alternate action records the current version name and sends message 3 to continue loading, while
 * the plain action exits.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.log.Utility;
import com.zalvafen.video.cctvvariety.view.ViewActionCallback;

final class NoticeListener implements ViewActionCallback {

    /**
     * Counts checkbox clicks for this listener's lifetime; an odd count means checked, so the
     * first click stores isnotice true, the second false, the third true again.
     */
    int clickCount;
    final LoadingHandler handler;

    NoticeListener(LoadingHandler loadinghandler) {
        handler = loadinghandler;
        clickCount = 0;
    }

    @Override
    public final void onAction() {
        System.exit(0);
    }

    @Override
    public final void onViewAction(View view) {
        clickCount++;
        SharedPreferences sharedpreferences = handler.activity.getSharedPreferences("QASFirstLoading", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if (clickCount % 2 == 0) {
            view.setBackgroundDrawable(handler.activity.getResources().getDrawable(R.drawable.prompticonck_normal));
            // commit writes synchronously on the calling thread before the click returns.
            editor.putBoolean("isnotice", false).commit();
        } else {
            view.setBackgroundDrawable(handler.activity.getResources().getDrawable(R.drawable.prompticonck_press));
            editor.putBoolean("isnotice", true).commit();
        }
    }

    @Override
    public final void onAltAction() {
        SharedPreferences sharedpreferences = handler.activity.getSharedPreferences("QASFirstLoading", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // 写入当前的版本号
        editor.putString("QASFirstLoading", Utility.getVersionName(handler.activity.context));
        // The version name is committed before message 3 is sent, so it is stored by the time
        // loading restarts.
        editor.commit();
        handler.activity.handler.sendEmptyMessage(3);
    }
}
