/*
 * Drives the download manager through the ProxyBridge that the main screen exposes to its web
 * view: downloads start, report progress, stop when the card is missing, resume from a partial
 * file, queue up and get refused. Progress is read from the javascript URLs the app loads into
 * LoginActivity.currentWebView. A local ServerSocket that accepts connections but never answers
 * keeps downloads running for the queue tests. Its sockets are kept in held and closed in
 * tearDown.
 */
package com.zalvafen.video.cctvvariety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.zalvafen.video.cctvvariety.bridge.ProxyBridge;
import com.zalvafen.video.cctvvariety.download2.DownloadInfo;
import com.zalvafen.video.cctvvariety.provider.Downloads;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private StubServer stub;
	private ProxyBridge bridge;
	/**
	 * Read by each new test instance and compared byte for byte with what lands on the card.
	 */
	private final byte[] video;
	private ServerSocket hang;
	/**
	 * The accept thread adds to the list while the test thread counts it, hence a copy-on-write
	 * list.
	 */
	private final List<Socket> held = new CopyOnWriteArrayList<Socket>();

	public DownloadTest() throws Exception {
		video = Files.readAllBytes(new File("stubs/videos/sample.3gp").toPath());
	}

	@Before
	public void setUp() throws Exception {
		stub = Host.stub();
		Host.device();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for the card, so a StatFs on it reports 100000 free blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Building LoginActivity sets currentWebView, and its AliansBridge interface is the bridge
		// the tests call.
		Robolectric.buildActivity(LoginActivity.class).setup();
		bridge = (ProxyBridge) shadowOf(LoginActivity.currentWebView).getJavascriptInterface("AliansBridge");
		// listFiles gives null when the folder does not exist yet, and then nothing is deleted.
		for (File file : new File("./sdcard/downloads").listFiles() == null ? new File[0] : new File("./sdcard/downloads").listFiles()) {
			file.delete();
		}
	}

	@After
	public void tearDown() throws Exception {
		stub.stop();
		// Closing the server socket ends the accept loop with an exception; the held client
		// sockets are closed after it.
		if (hang != null) {
			hang.close();
			for (Socket socket : held) {
				socket.close();
			}
		}
	}

	/**
	 * Each progress report is a javascript URL, so the last loaded URL is the latest report.
	 */
	private static String progress() {
		return shadowOf(LoginActivity.currentWebView).getLastLoadedUrl();
	}

	@Test
	public void aDownloadReportsProgressFinishesAndIsDeleted() throws Exception {
		// With the card removed, the request ends with a final argument of '3'.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		bridge.downloadFile(stub.base + "videos/sample.3gp", "v1", "Evening gala", "gala.png");
		Host.waitFor(() -> progress().endsWith("'3')"));
		// once the card is back, the same request runs
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bridge.downloadFile(stub.base + "videos/sample.3gp", "v1", "Evening gala", "gala.png");
		// 163840 is the size of sample.3gp; equal counts mean every byte arrived, and '2' closes
		// the report.
		Host.waitFor(() -> progress().equals("javascript:$Downloader.UpdateDownloadProgress('v1','163840','163840','2')"));
		File file = new File("./sdcard/downloads/Evening gala.3gp");
		assertArrayEquals(video, Files.readAllBytes(file.toPath()));
		JSONObject row = new JSONObject(bridge.getDownLoaddata("v1"));
		assertEquals("2", row.getString("status"));
		assertEquals("Evening gala", new JSONArray(bridge.getAllDownLoaddata("downloads")).getJSONObject(0).getString("contentName"));
		// The finished file is listed under downloads, and nothing remains under downloading.
		assertEquals("[]", bridge.getAllDownLoaddata("downloading"));
		// idle lets the deletion finish on the main looper, removing both the row and the file.
		bridge.deletedownFile("v1");
		Host.idle();
		assertNull(bridge.getDownLoaddata("v1"));
		assertFalse(file.exists());
		// An empty image name is accepted.
		bridge.downloadFile(stub.base + "videos/sample.3gp", "v3", "Talent final", "");
		Host.waitFor(() -> progress().equals("javascript:$Downloader.UpdateDownloadProgress('v3','163840','163840','2')"));
		File finished = new File("./sdcard/downloads/Talent final.3gp");
		assertTrue(finished.exists());
		// ALL removes every download together with its file.
		bridge.deletedownFile("ALL");
		Host.idle();
		assertEquals("[]", bridge.getAllDownLoaddata("downloads"));
		assertFalse(finished.exists());
	}

	@Test
	public void aPausedDownloadResumesWithARange() throws Exception {
		File file = new File("./sdcard/downloads/Evening gala.3gp");
		file.getParentFile().mkdirs();
		// The first 65536 bytes plus a row at status 6 with currentBytes 65536 make a paused
		// download. Resuming must fetch the remaining 98304 bytes, and the file must end equal to
		// the whole video.
		Files.write(file.toPath(), Arrays.copyOf(video, 65536));
		DownloadInfo paused = new DownloadInfo();
		paused.contentId = "v2";
		paused.contentName = "Evening gala";
		paused.uri = stub.base + "videos/sample.3gp";
		paused.fileName = file.getPath();
		paused.currentBytes = 65536;
		paused.totalBytes = video.length;
		paused.status = 6;
		Downloads.insertDownload(LoginActivity.appContext, paused);
		bridge.downloadFile(stub.base + "videos/sample.3gp", "v2", "Evening gala", "");
		Host.waitFor(() -> progress().endsWith("'2')"));
		assertArrayEquals(video, Files.readAllBytes(file.toPath()));
		// a server that ignores the range sends the whole file, written from the start
		String url = stub.base + "pages/gala.html";
		byte[] page = new java.net.URL(url).openStream().readAllBytes();
		File pageFile = new File("./sdcard/downloads/Gala page.html");
		// If the full body were appended after these 10 bytes, the file would be 10 bytes longer
		// than page and the comparison would fail.
		Files.write(pageFile.toPath(), Arrays.copyOf(page, 10));
		paused.contentId = "v4";
		paused.uri = url;
		paused.fileName = pageFile.getPath();
		paused.currentBytes = 10;
		paused.totalBytes = page.length;
		Downloads.insertDownload(LoginActivity.appContext, paused);
		bridge.downloadFile(url, "v4", "Gala page", "");
		Host.waitFor(() -> progress().startsWith("javascript:$Downloader.UpdateDownloadProgress('v4'") && progress().endsWith("'2')"));
		assertArrayEquals(page, Files.readAllBytes(pageFile.toPath()));
	}

	/** Downloads from a server that never answers stay running. */
	private String hangingUrl() throws Exception {
		if (hang == null) {
			// Port 0 picks a free loopback port. The thread accepts each connection and never
			// reads or writes, so downloads stay connected.
			hang = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread accept = new Thread(() -> {
				try {
					while (true) {
						held.add(hang.accept());
					}
				} catch (Exception closed) {
				}
			});
			// A daemon thread does not keep the JVM alive once the tests end.
			accept.setDaemon(true);
			accept.start();
		}
		return "http://127.0.0.1:" + hang.getLocalPort() + "/slow.3gp";
	}

	@Test
	public void theQueueHoldsTenAndRefusesMore() throws Exception {
		for (int i = 1; i <= 10; i++) {
			// Each of the ten requests is taken without the refusal '8', which only the eleventh
			// must get.
			bridge.downloadFile(hangingUrl(), "q" + i, "Slow " + i, "");
			Host.idle();
			assertFalse(progress().contains("'8')"));
		}
		bridge.downloadFile(hangingUrl(), "q11", "Slow 11", "");
		Host.idle();
		assertTrue(progress(), progress().startsWith("javascript:$Downloader.UpdateDownloadProgress('q11',") && progress().endsWith("'8')"));
	}

	@Test
	public void stoppingARunningDownloadStartsTheNextQueued() throws Exception {
		for (int i = 1; i <= 4; i++) {
			bridge.downloadFile(hangingUrl(), "q" + i, "Slow " + i, "");
			Host.idle();
		}
		// Four open connections mean four downloads reached the server; stopping q4 must then lead
		// to one more connection.
		Host.waitFor(() -> held.size() == 4);
		bridge.stopdownFile("q4");
		Host.idle();
		Host.waitFor(() -> held.size() == 5);
	}
}
