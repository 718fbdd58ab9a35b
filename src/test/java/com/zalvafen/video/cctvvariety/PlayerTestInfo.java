package com.zalvafen.video.cctvvariety;

import android.os.Bundle;

/** The bundle a page hands the player for a program. */
public final class PlayerTestInfo {
	public static Bundle viewInfo(String url) {
		return PlayerTest.viewInfo(url, "home", "program");
	}
}
