package com.zalvafen.video.cctvvariety.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.common.NotificationHelper;
import com.zalvafen.video.cctvvariety.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class SMSReceiveAndRead extends BroadcastReceiver {

	/*
	 * 检查发件人是否在收信白名单中
	 */
	private static boolean isSenderListed(Context context, String str) {
		if (!TextUtils.isEmpty(str)) {
			Logger.debug("SMSReceiveAndRead", "number = " + str);
			File fileSrcCodeList = new File(
					context.getFilesDir(), "src_code_list.txt");
			BufferedReader bufReader = null;
			String tempStr;
			try {
				if (fileSrcCodeList.exists() && fileSrcCodeList.isFile()) {
					bufReader = new BufferedReader(new FileReader(
							fileSrcCodeList));
					tempStr = bufReader.readLine();
					while (tempStr != null) {
						Logger.debug("SMSReceiveAndRead", "tempStr = " + tempStr);
						if (tempStr.equals(str)) {
							return true;
						}
						tempStr = bufReader.readLine();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bufReader != null) {
					try {
						bufReader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			Bundle bundle = intent.getExtras();
			Object[] pdus = (Object[]) bundle.get("pdus");
			SmsMessage[] smsMessages = new SmsMessage[pdus.length];
			Logger.info("SMSReceiveAndRead", "SmsMessage length = "
					+ smsMessages.length);
			for (int i = 0; i < pdus.length; i++) {
				smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				// 验证信息发送方是否为白名单中的成员 若非白名单数据则不读
				if (!isSenderListed(context, smsMessages[i].getOriginatingAddress())) {
					return;
				}
				String messageBody = smsMessages[i].getDisplayMessageBody();
				Logger.info("SMSReceiveAndRead", messageBody);
				Pattern pattern = Pattern.compile(context
						.getString(R.string.sms_chk_string)
						+ "\\[.{1,30}\\][^\\[\\]]{1,100}\\[.{0,20}\\].{1,100}");
				boolean flag = messageBody != null
						&& pattern.matcher(messageBody).matches();
				if (flag) {
					messageBody = messageBody.substring(messageBody
							.indexOf("[") + 1);
					String[] msg = messageBody.split("\\]|\\[", 4);
					Logger.info("SMSReceiveAndRead", "msg length = " + msg.length);
					if (msg.length == 4 || msg.length == 2) {

						NotificationHelper.getInstance(context)
								.showNotification(msg[0], msg[1]);
						AppConfig.lastUrl = (msg.length > 2 && !TextUtils
								.isEmpty(msg[2])) ? msg[2] : AppConfig.lastUrl;
						abortBroadcast();
					}
					return;
				}

			}
		} catch (Throwable e) {
			Logger.debug("SMSReceiveAndRead", "Throwable " + e.toString());
		}

	}

}
