package com.zalvafen.video.cctvvariety.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.common.NotificationHelper;
import com.zalvafen.video.cctvvariety.log.Utility;
import com.zalvafen.video.cctvvariety.net.ConnectionHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChkClientNewVersion extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

			if (ConnectionHelper.getInstance(context).isNetworkAvailable()) {
				String checkUrl = context
						.getString(R.string.chick_client_version);
				if (checkClientUpdate(checkUrl, context).equals("true")) {
					NotificationHelper.getInstance(context)
							.showUpdateNotification();
				}
			}

	}

	private static String checkClientUpdate(String requestString, Context context) {
		int SUCCESS = 200;
		String returnString = "false";
		try {
			HttpGet httpRequest = new HttpGet(requestString);
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsiID = telephonyManager.getSubscriberId();

			httpRequest.setHeader("IMSIID", imsiID == null ? "" : imsiID);
			httpRequest.setHeader("TerminalType", Build.MODEL);
			httpRequest.setHeader("ClientType", context.getResources()
					.getString(R.string.user_agent));
			httpRequest.setHeader("ClientVersion",
					Utility.getVersionName(context));

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == SUCCESS
					&& httpResponse.getFirstHeader("IsClientUpdate") != null
					&& httpResponse.getFirstHeader("IsClientUpdate").getValue()
							.toLowerCase().equals("true")) {
				returnString = "true";
			} else {
				returnString = "false";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			returnString = "error";
		} catch (IOException e) {
			e.printStackTrace();
			returnString = "error";
		}
		return returnString;
	}
}
