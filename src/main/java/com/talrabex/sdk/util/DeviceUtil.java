/*
 * Supplies device facts for the statistics session: a digest of the app's signature, and whether
 * and how the device is online. Both network methods read ConnectivityManager's active network.
 */
package com.talrabex.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class DeviceUtil {

	/** MD5 of the app's signing certificate, or the package name when it has none; never null. */
	public static String getAppSign(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0) {
				// Only the first signature is hashed. Leading zero digits are dropped, so the hex
				// can be shorter than 32 characters.
				byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
				return new BigInteger(1, digest).toString(16);
			}
		} catch (Exception e) {
		}
		// Reached when the package has no signatures, or when the lookup or the digest failed.
		return context.getPackageName();
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			NetworkInfo info = activeNetwork(context);
			// Requires a connected network, not one that is still connecting. Any exception
			// answers false.
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/** "WIFI" or "MOBILE", or "" without a network. */
	public static String getNetworkType(Context context) {
		// Unlike isNetworkAvailable, this call does not catch failures.
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return "";
		}
		// Every network type other than TYPE_WIFI reports MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
