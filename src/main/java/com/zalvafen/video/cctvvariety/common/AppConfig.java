/*
 * Process-wide settings held in static fields that other classes read and change directly: storage
 * paths, server result codes, timeouts, the external-task flag and the login state. The values
 * last only while the process lives.
 */
package com.zalvafen.video.cctvvariety.common;

public final class AppConfig {
    public static boolean autoUpdateEnabled;
    public static String channelId;
    public static String downloadPath;
    public static String firstLoadIconName;
    public static String lastUrl;
    public static String versionName;

    public static String sdCardPath = "./sdcard/";
    public static String defaultIconName = "defaulticon.png";

    /**
     * Computed once at class load from the sdCardPath declared above it. Later changes to
     * sdCardPath don't reach it, so the declaration order matters.
     */
    public static final String defaultDownloadPath = sdCardPath + "downloads/";
    /**
     * MainHandler sets this to true for messages 219 and 222 and back to false for 220 and 221.
     */
    public static boolean extTaskRunning = false;
    // 统计功能开关，开启时才调用StatService
    public static boolean debugEnabled = true;
    /**
     * NotificationHelper uses 0, 1 or 2. The update notification appears only in state 0, and
     * states 1 and 2 choose the activity that a notification opens.
     */
    public static short loginState = 0;
    public static String serverUrl = "http://client.video.example/";
    public static String accountName = "";
    public static String loginAction = "Login";
    public static String logoutAction = "Logout";
    public static String defaultCode = "00";
    /**
     * LoginResultParser leaves QAS at "true" only when the QAS text equals this code.
     */
    public static String successCode = "01";
    public static String cancelCode = "02";
    public static long sessionExpireMs = 1800000L;
    public static long requestTimeoutMs = 10000L;
    public static long heartbeatIntervalMs = 1800000L;

    static {
        AppConfig.versionName = "1.0.0.0";
        AppConfig.firstLoadIconName = "firstloadicon.png";
        AppConfig.channelId = "2";
        AppConfig.lastUrl = "";
        AppConfig.autoUpdateEnabled = true;
        // Runs after the field initializers, so sdCardPath is already set and this gives
        // "./sdcard/downloads/".
        AppConfig.downloadPath = AppConfig.sdCardPath + "downloads/";
    }
}
