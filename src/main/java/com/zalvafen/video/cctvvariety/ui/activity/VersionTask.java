/*
 * Runs the startup request off the UI thread and turns the result into a Bundle. Its
 * login_result_type key names the outcome, and a key of that same name carries the detail.
 * onPostExecute passes the bundle, empty or not, to LoadingActivity.checkEnterLoginActivity on the
 * UI thread. Along the way it stores the pending request and the parsed configParams on the shared
 * activity, where LoadingHandler and UpgradeListener read them later.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.log.Logger;

import java.util.Map;

/**
 * 版本更新以及登录检查Task
 * 
 */
final class VersionTask extends AsyncTask<String, Void, Object> {
	final LoadingActivity activity;

	VersionTask(LoadingActivity activity) {
		this.activity = activity;
	}
	@Override
	protected final Object doInBackground(String... uri) {
		Logger.debug("LoadingActivity", "VersionTask doInBackground ");
		Bundle bundle = new Bundle();
		Map paramsMap = this.activity.connectionChecker.getHeaders();
		//连接服务端，获得启动信息
		this.activity.pendingRequest = this.activity.connectionChecker.sendRequest(uri[0], paramsMap);
		// 请求正确（状态码200）
		if (200 == this.activity.pendingRequest.getStatusCode()) {
		    // configParams is replaced on every 200 response, even when parsing yields null.
		    this.activity.configParams = this.activity.connectionChecker.parseHeaders(this.activity.pendingRequest.getResponse());
		    //未能获取参数
			if (this.activity.configParams == null) {
				bundle.putString("login_result_type", "login_result_error_xml_msgmap_null");
				bundle.putString("login_result_error_xml_msgmap_null", "900");
			} else {
				// A null or empty string from checkLoginResult means success; any other string
				// becomes the login_fail detail.
				String errorcode = LoadingActivity.checkLoginResult(this.activity.configParams);
				//如果报错
				if (!TextUtils.isEmpty(errorcode)) {
					bundle.putString("login_result_type", "login_result_error_login_fail");
					bundle.putString("login_result_error_login_fail", errorcode);
				}
				//没有报错
				else{
				    SharedPreferences sp = activity.getSharedPreferences(
                            "QASFirstLoading", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
				    // A missing ExpTime or PicUrl key yields null, and putString with null removes
				    // that preference.
				    String exptime = (String) this.activity.configParams.get("ExpTime");
				    String picurl = (String) this.activity.configParams.get("PicUrl");
				    editor.putString("SeverExpTime", exptime).putString("SeverPicUrl", picurl).commit();
				    
				    // Only a "true" result from checkUpgrade is written; any other result leaves
				    // the bundle empty.
				    String isTrue = LoadingActivity.checkUpgrade(this.activity);
	                if ("true".equals(isTrue)) {
	                    bundle.putString("login_result_type", "login_result_true");
	                    bundle.putString("login_result_true", isTrue);
	                }
				}
			}
		} else if (this.activity.pendingRequest.getStatusCode() == 0) {
			Logger.debug("nettest", "有链接网络，但是网络状态不通");
			// This path reports through message 125 and still returns an empty bundle, which
			// checkEnterLoginActivity then receives.
			this.activity.handler.sendEmptyMessage(125);
		} else { //连接服务端失败
			Logger.debug("nettest", "连接服务端失败");
			// Any status other than 200 or 0 is reported as text, so 404 becomes "404".
			bundle.putString("login_result_type", "login_result_error_first_request");
			bundle.putString("login_result_error_first_request",this.activity.pendingRequest.getStatusCode() + "");
			Logger.debug("LoadingActivity","Connection Server Error:" + this.activity.pendingRequest.getUrl());
		}
		return bundle;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// doInBackground returns a Bundle on every path, so this cast holds.
		Bundle bundle = (Bundle) result;
		Logger.debug("LoadingActivity", "onPostExecute");
		LoadingActivity.checkEnterLoginActivity(this.activity, bundle);
	}
}
