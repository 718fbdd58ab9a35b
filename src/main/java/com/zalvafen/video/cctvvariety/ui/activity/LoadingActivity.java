/*
 * Startup screen whose state lives in package-private fields shared with the handler and the task
 * classes. onCreate lays out the views, picks a splash bitmap from stored preferences and reads
 * the launch extras. onResume sends handler message 2 or 3, depending on the stored notice state.
 * The static helpers do the rest: checkLoginResult validates the login fields, checkUpgrade either
 * announces an apk update or calls updateConfig to fetch, unzip and parse the client
 * configuration, and showDownloadDialog, ApkDownloadTask and updateDownloadProgress handle the apk
 * download and its installation.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.common.ResponseHolder;
import com.zalvafen.video.cctvvariety.download.FileDownloader;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.log.Utility;
import com.zalvafen.video.cctvvariety.net.LoginConnector;
import com.zalvafen.video.cctvvariety.network.api.HeaderSource;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.parser.FilePath;
import com.zalvafen.video.cctvvariety.parser.LayoutConfig;
import com.zalvafen.video.cctvvariety.view.DialogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LoadingActivity extends Activity {

	boolean downloadFinished = false;
	ResponseHolder pendingRequest = null;

	String loginLoadUrl;

	/**
	 * Reset on every onCreate to the cache directory plus a trailing slash; the cached splash
	 * picture is loaded from here.
	 */
	public static String cachePath;

	/** 初始启动图像 */
	Bitmap splashBitmap = null;

	RelativeLayout mainLayout;

	// 登陆页
	ImageView bottomImage;
	/**
	 * Background frame animation of bottomImage. releaseBottomAnimation sets it to null, after
	 * which startAnimation ignores it.
	 */
	AnimationDrawable bottomAnimation;
	ImageView permitIcon;
	ImageView configUpdateIcon;
	// 更新进度条
	Dialog progressDialog;
	DialogFactory loadingView;

	Context context;

	/**
	 * Static so the ApkDownloadTask thread can poll it. It is true from onDestroy until the next
	 * onCreate resets it, and it is shared by all instances.
	 */
	public static boolean isDestroyed = false;
	/**
	 * Login values keyed by names such as UUID, QAS, IsConfigUpdate and UpgradeType. updateConfig
	 * and checkUpgrade read it and assume it is already filled.
	 */
	Map configParams;
	VersionTask loginRequest;
	HeaderSource connectionChecker;

	String loginForm;

	/**
	 * Source URL of the apk. ApkDownloadTask reads it when its thread starts, so it must be set
	 * before showDownloadDialog is called.
	 */
	String apkUrl;

	ProgressBar progressBar;
	TextView progressText;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("LoadingActivity", "onCreate~~" + Runtime.getRuntime().freeMemory() + "&" + Runtime.getRuntime().totalMemory());
		super.onCreate(savedInstanceState);
		// The flag is static, so an earlier instance's onDestroy may have left it true. Without
		// this reset, a new download loop would stop after its first chunk.
		isDestroyed = false;
		this.context = this;
		setContentView(R.layout.login);

		cachePath = getCacheDir() + "/";
		Logger.debug("sd卡的路径   ", cachePath);
		// When the is_downloads_file resource is false, config files go to the internal files
		// directory; otherwise AppConfig.downloadPath is left unchanged.
		if (!getResources().getBoolean(R.bool.is_downloads_file)) {
			AppConfig.downloadPath = this.getFilesDir().getAbsolutePath() + "/";
		}

		// Replaces the handler built during field initialization; both are LoadingHandler
		// instances bound to this activity.
		this.handler = new LoadingHandler(this);
		loadingView = new DialogFactory(context);
		connectionChecker = new LoginConnector(context);

		bottomImage = (ImageView) findViewById(R.id.bottom);
		bottomImage.setBackgroundResource(R.anim.login_bottom_anim);
		// The cast relies on login_bottom_anim, set as the background just above, being a frame
		// animation.
		bottomAnimation = (AnimationDrawable) bottomImage.getBackground();

		mainLayout = (RelativeLayout) this.findViewById(R.id.login_main_layout);
		permitIcon = (ImageView) this.findViewById(R.id.permitIcon);
		configUpdateIcon = (ImageView) this.findViewById(R.id.configupdate);
		// 获取启动图片并显示
		SharedPreferences sharedPreference = this.getSharedPreferences("QASFirstLoading", MODE_PRIVATE);
		String picUrl = sharedPreference.getString("PicUrl", "");
		Boolean isLoadSuccess = sharedPreference.getBoolean("IsLoadSucess", false);
		String expTime = sharedPreference.getString("ExpTime", "");
		Logger.debug("图片有效期时间   =", expTime);

		// The splash choice runs only when both ExpTime and PicUrl are stored. Otherwise no bitmap
		// is picked here and message 4 is not sent.
		if ((expTime != null && !"".equals(expTime)) && (picUrl != null && !"".equals(picUrl))) {
			SimpleDateFormat sfT = new SimpleDateFormat("yyyyMMdd");
			try {
				// Formatting today as yyyyMMdd and parsing it back drops the time of day, so the
				// comparison below is by calendar day. An ExpTime that doesn't parse throws into
				// the catch, which leaves splashBitmap null and skips message 4.
				Date datetime = sfT.parse(sfT.format(new Date()));
				Date dateTime = sfT.parse(expTime);
				// When the stored day is earlier than today, the cached picture is tried, with a
				// fallback to drawable a if it wasn't marked loaded or failed to load. On the same
				// day or any later day, drawable a is used directly.
				if (dateTime.before(datetime)) {
					Logger.debug("图片的url", picUrl);
					if (picUrl != null && !"".equals(picUrl) && isLoadSuccess) {
						// The cached file is named by the last path segment of PicUrl; for
						// example, a/b/splash.png gives splash.png.
						String splashFileName = picUrl.substring(picUrl.lastIndexOf("/") + 1);
						Logger.debug("读取图片    = ", "sucess");
						splashBitmap = FileDownloader.loadBitmap(cachePath, splashFileName);
					}
					if (splashBitmap == null) {
						splashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a);
					}
				} else {
					splashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a);
				}
				handler.sendEmptyMessage(4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Logger.debug("LoadingActivity", "对登录客户端的情况进行判断，判断是否由appwidget或者notify方式登录");
		if (this.getIntent() != null) {
			Intent intent = this.getIntent();
			Logger.debug("LoadingActivity", "action = " + intent.getAction());
			// Both fields stay null when the extras are absent.
			loginForm = this.getIntent().getStringExtra("loginform");
			loginLoadUrl = this.getIntent().getStringExtra("login_loadurl");
			Logger.debug("LoadingActivity", "intent != null && loginForm = " + loginForm);
			Logger.debug("LoadingActivity", "login_loadurl = " + loginLoadUrl);
		}

		Logger.debug("LoadingActivity", "onCreate~~" + Runtime.getRuntime().freeMemory() + "&" + Runtime.getRuntime().totalMemory());
	}

	@Override
	protected void onDestroy() {
		Logger.debug("LoadingActivity", "onDestroy()" + Runtime.getRuntime().freeMemory() + "&" + Runtime.getRuntime().totalMemory());
		// Tells a running ApkDownloadTask to stop copying after its current chunk.
		isDestroyed = true;
		super.onDestroy();
		Logger.debug("LoadingActivity", "onDestroy()" + Runtime.getRuntime().freeMemory() + "&" + Runtime.getRuntime().totalMemory());
	}

	/**
	 * Set by checkEnterLoginActivity when a login result is not "true"; while it is true, onResume
	 * stops sending message 3.
	 */
	boolean isLoginFailure = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Back finishes the activity and then ends the whole process, including any download
			// thread, rather than navigating normally.
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		Logger.debug("LoadingActivity", "OnResume()" + Runtime.getRuntime().freeMemory() + "&" + Runtime.getRuntime().totalMemory());

		SharedPreferences sharedPreference = this.getSharedPreferences("QASFirstLoading", MODE_PRIVATE);
		Logger.debug("LoadingActivity", "OnResume() setConfig = " + sharedPreference);
		String setConfig = sharedPreference.getString("QASFirstLoading", "");
		// Message 3 needs three things: the stored QASFirstLoading value equals the current
		// version name, isnotice is true, and no login failure has been recorded. If the version
		// or notice check fails, message 2 is sent instead.
		if (setConfig.equals(Utility.getVersionName(LoadingActivity.this)) && sharedPreference.getBoolean("isnotice", false)) {
			Logger.debug("LoadingActivity", "OnResume() setConfig = equals ");
			if (!isLoginFailure) {
				Logger.debug("LoadingActivity", "OnResume() setConfig = equals , isLoginFailure = true");
				handler.sendEmptyMessage(3);
			}

			Logger.debug("LoadingActivity", "OnResume() setConfig = equals , isLoginFailure = false 同意");

		} else {
			Logger.debug("LoadingActivity", "OnResume() setConfig != equals 不同意");
			handler.sendEmptyMessage(2);
		}
		super.onResume();
		Logger.debug("LoadingActivity", "OnResume()" + Runtime.getRuntime().freeMemory() + "&" + Runtime.getRuntime().totalMemory());
	}

	@Override
	protected void onStart() {
		Logger.debug("LoadingActivity", "onStart()");
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.debug("LoadingActivity", "onWindowFocusChanged~~");
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Returns "true" when the configuration is in place, or "" after sending message 107 on any
	 * failure. A new config.zip is fetched when IsConfigUpdate differs from AppConfig.defaultCode
	 * or when no earlier download was recorded under isDowned_loginConfig/state. Otherwise the
	 * ClientConfigurationFile.xml already on disk is parsed as it stands. All network and file
	 * work here runs synchronously.
	 */
	final String updateConfig() {
		Logger.debug("LoadingActivity", "IsConfigUpdate:" + configParams.get("IsConfigUpdate"));
		SharedPreferences settings = getSharedPreferences("isDowned_loginConfig", MODE_PRIVATE);
		boolean setConfig = settings.getBoolean("state", false);
		boolean isDowned;
		if (!AppConfig.defaultCode.equals(configParams.get("IsConfigUpdate")) || !setConfig) {
			// 加载配置文件
			isDowned = false;
			this.handler.sendEmptyMessage(1);
			try {
				// 配置文件下载路径
				String xmlUrl = (String) configParams.get("ConfigUpdateUri");
				Logger.debug("LoadingActivity", "ConfigUpdateUri:" + xmlUrl);
				URL url = new URL(xmlUrl);
				// 下载配置文件
				URLConnection conn = url.openConnection();
				// The 10 s limit applies to connecting only; no read timeout is set here.
				conn.setConnectTimeout(10 * 1000);
				// The cast assumes ConfigUpdateUri opens an HTTP connection.
				InputStream is = ((HttpURLConnection) conn).getInputStream();
				Logger.debug("LoadingActivity", "saveConfigFile:" + FileDownloader.saveConfigZip(is));
				isDowned = true;
				// this runs off the UI thread: message 1, sent above, shows the update icon

				Logger.debug("LoadingActivity", "upZipFile");
				String zipPath = AppConfig.downloadPath + "config.zip";
				Logger.debug("Utility", "123 upZipFile " + zipPath);
				File zipFile = new File(zipPath);
				// A missing config.zip or a failed unzip is treated like a parse error: message
				// 107 and an empty result.
				if (zipFile.exists()) {
					if (!Utility.unzipFile(zipFile)) {
						this.handler.sendEmptyMessage(107);
						return "";
					}
				}else{
					this.handler.sendEmptyMessage(107);
					return "";
				}
				String result = ConfigParser.parseConfigXml("ClientConfigurationFile.xml", this.context);

				if ("error".equals(result)) { // 解析配置文件出错..
					this.handler.sendEmptyMessage(107);
					return "";
				}
				ConfigParser.printLayers();
				// 将TabTop相关的资源文件按其路径重命名
				List<LayoutConfig> layers = ConfigParser.layers.get("TabTop").getItems();
				for (int i = 0; i < layers.size(); i++) {
					
					List<FilePath> tabTabFiles = layers.get(i).getAction().getItems();
					for (int j = 0; j < tabTabFiles.size(); j++) {
						FilePath filePos = tabTabFiles.get(j);
						// Example: the path /img/tab/icon.png gives parentFile icon.png and
						// zipFilePath img_tab_icon.png, because slashes become underscores and one
						// leading underscore is dropped. downloadPath/icon.png is then renamed to
						// downloadPath/img_tab_icon.png.
						String parentFile = filePos.getPath().substring(filePos.getPath().lastIndexOf("/") + 1);
						
						String zipFilePath = filePos.getPath().replaceAll("/", "_");
						if (zipFilePath.indexOf("_") == 0) {
							zipFilePath = zipFilePath.substring(1, zipFilePath.length());
						}
						
						File zipFile_req = new File(AppConfig.downloadPath + parentFile);
						File zipFile_uzip = new File(AppConfig.downloadPath + zipFilePath);
						// An existing target is left alone, and the result of renameTo is not
						// checked.
						if (zipFile_req.exists() && !zipFile_uzip.exists()) {
							zipFile_req.renameTo(zipFile_uzip);
						}
					}
				}
				
				Logger.debug("LoadingActivity", "ConfigVersion = " + AppConfig.versionName);
				SharedPreferences versionSettings = getSharedPreferences("ConfigVersion", MODE_PRIVATE);
				versionSettings.edit().putString("ConfigVersion", AppConfig.versionName).commit();
				// state is written only after unzip, parse and renames all succeed, so after any
				// failure the next run downloads again, even when IsConfigUpdate equals
				// defaultCode.
				settings.edit().putBoolean("state", true).commit();
			} catch (final IllegalStateException e) {
				this.handler.sendEmptyMessage(107);
				Logger.debug("LoadingActivity", "IllegalStateException -- " + e.getMessage());
				return "";
			} catch (final IOException e) {
				this.handler.sendEmptyMessage(107);
				Logger.debug("LoadingActivity", "IOException -- " + e.getMessage());
				return "";
			}
		} else {
			isDowned = false;
		}

		// isDowned is true only after a full successful download, which has already parsed the
		// file, so this parse runs only on the no-download path.
		if (!isDowned) { // 没更新文件的情况！
			String result = ConfigParser.parseConfigXml("ClientConfigurationFile.xml", this.context);

			if ("error".equals(result)) { // 解析配置文件出错..
				this.handler.sendEmptyMessage(107);
				return "";
			}
			ConfigParser.printLayers();
		}

		// A QAS of "false" in any letter case turns auto-update off. Any other value leaves
		// AppConfig.autoUpdateEnabled unchanged, so this never turns it back on. A missing QAS
		// throws NullPointerException, which is not caught here.
		String qas = ((String) configParams.get("QAS")).toLowerCase();
		if ("false".equals(qas)) {
			AppConfig.autoUpdateEnabled = false;
		}
		Logger.debug("LoadingActivity", "QAS = " + AppConfig.autoUpdateEnabled);
		String uuid = (String) configParams.get("UUID");
		// The UUID is kept both in AppConfig.accountName and in the UUID preferences file.
		AppConfig.accountName = uuid;
		SharedPreferences uuidSettings = getSharedPreferences("UUID", MODE_PRIVATE);
		uuidSettings.edit().putString("UUID", AppConfig.accountName).commit();
		Logger.debug("LoadingActivity", " --- UUID = " + AppConfig.accountName);
		return "true";
	}

	// 校验登录返回的参数，返回对应的错误码，全部有效时返回null
	static String checkLoginResult(Map map) {
		// Checks run in a fixed order and the first failure wins. A LoginResult other than "0" is
		// returned as the code itself; after that come a missing UUID (935), QAS (936),
		// IsConfigUpdate (933) and UpgradeType (930). Example: LoginResult "0", UUID set and QAS
		// empty gives "936". A missing LoginResult returns null, the same value as full success.
		if (!"0".equals(map.get("LoginResult"))) {
			return (String) map.get("LoginResult");
		}
		if (TextUtils.isEmpty((CharSequence) map.get("UUID"))) {
			return "935";
		}
		if (TextUtils.isEmpty((CharSequence) map.get("QAS"))) {
			return "936";
		}
		if (TextUtils.isEmpty((CharSequence) map.get("IsConfigUpdate"))) {
			return "933";
		}
		if (TextUtils.isEmpty((CharSequence) map.get("UpgradeType"))) {
			return "930";
		}
		// The URI and note fields are required only when their flag differs from
		// AppConfig.defaultCode: IsConfigUpdate needs ConfigUpdateUri (934), and UpgradeType needs
		// ClientUpdateUri (931) and then ReleaseNote (932).
		if (!AppConfig.defaultCode.equals(map.get("IsConfigUpdate"))
				&& TextUtils.isEmpty((CharSequence) map.get("ConfigUpdateUri"))) {
			return "934";
		}
		if (!AppConfig.defaultCode.equals(map.get("UpgradeType"))
				&& TextUtils.isEmpty((CharSequence) map.get("ClientUpdateUri"))) {
			return "931";
		}
		if (!AppConfig.defaultCode.equals(map.get("UpgradeType"))
				&& TextUtils.isEmpty((CharSequence) map.get("ReleaseNote"))) {
			return "932";
		}
		return null;
	}

	protected static void startAnimation(AnimationDrawable animation) {
		// Null is ignored, which covers a released bottomAnimation, and an animation that is
		// already running is not restarted.
		if (animation != null && !animation.isRunning()) {
			animation.start();
			Logger.debug("LoadingActivity", "---- " + animation.getNumberOfFrames() + " " + animation.isRunning());
		}
	}

	// 更新下载进度，下载完成后启动安装
	static void updateDownloadProgress(LoadingActivity activity, int progress) {
		activity.progressBar.setProgress(progress);
		// The first %d in the downloaded string is replaced by the number. The bar's maximum of
		// 100 comes from showDownloadDialog.
		activity.progressText.setText(activity.getString(R.string.downloaded).replaceFirst("%d", "" + progress));
		// At 100 or more, and only if a dialog exists, the package installer is opened on the same
		// files/tysx.apk that ApkDownloadTask wrote, and the process exits right after.
		if (progress >= 100 && activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(activity.getFilesDir().getAbsolutePath() + "/tysx.apk")),
					"application/vnd.android.package-archive");
			activity.startActivity(intent);
			System.exit(0);
		}
	}

	static void checkEnterLoginActivity(LoadingActivity activity, Bundle bundle) {
		Logger.debug("LoadingActivity", "checkEnterLoginActivity");
		// login_result_type names a second key in the same bundle, and that key's value decides
		// the outcome. "true" posts startMainActivity. Anything else, null included, sends message
		// 115 carrying that value and records isLoginFailure. A null bundle or an empty type does
		// nothing.
		if (bundle != null && !TextUtils.isEmpty(bundle.getString("login_result_type"))) {
			String loginResultType = bundle.getString("login_result_type");
			Logger.debug("LoadingActivity", "checkEnterLoginActivity loginResultType = " + loginResultType);
			String loginResultInfo = bundle.getString(loginResultType);
			Logger.debug("LoadingActivity", "checkEnterLoginActivity loginResultInfo = " + loginResultInfo);
			if ("true".equals(loginResultInfo)) {
				activity.handler.post(activity.startMainActivity);
			} else {
				Message message = new Message();
				message.what = 115;
				message.obj = loginResultInfo;
				activity.handler.sendMessage(message);
				activity.isLoginFailure = true;
			}
		}
	}

	// 停止底部动画并释放其资源
	static void releaseBottomAnimation(LoadingActivity activity) {
		// A second call does nothing, because bottomAnimation is set to null at the end.
		if (activity.bottomAnimation != null) {
			activity.bottomAnimation.stop();
			int frameCount = activity.bottomAnimation.getNumberOfFrames();
			for (int j = 0; j < frameCount; j++) {
				// Clearing the callbacks of each frame and of the background drops their
				// references back to the view.
				activity.bottomAnimation.getFrame(j).setCallback(null);
			}
			if (activity.bottomImage != null) {
				activity.bottomImage.getBackground().setCallback(null);
				activity.bottomImage.setImageBitmap(null);
				// Once bottomImage is null, ShowAnimationTask can no longer use it.
				activity.bottomImage = null;
			}
			activity.bottomAnimation = null;
		}
	}

	// 需要升级客户端时获取apk大小并通知下载，否则更新配置文件
	static String checkUpgrade(LoadingActivity activity) {
		// An apk upgrade is chosen only when is_auto_update_apk is true and UpgradeType differs
		// from AppConfig.defaultCode. In that case message 122 carries the size from
		// FileDownloader.getContentLength together with ClientUpdateUri, and "" is returned
		// without touching the config. Otherwise the result of updateConfig is returned.
		if (activity.context.getResources().getBoolean(R.bool.is_auto_update_apk)
				&& !AppConfig.defaultCode.equals(activity.configParams.get("UpgradeType"))) {
			String clientUrl = (String) activity.configParams.get("ClientUpdateUri");
			int length = FileDownloader.getContentLength(clientUrl);
			Message message = new Message();
			message.what = 122;
			message.getData().putInt("length", length);
			message.getData().putString("apkUrl", clientUrl);
			activity.handler.sendMessage(message);
			return "";
		}
		return activity.updateConfig();
	}

	static void setDownloadFinished(LoadingActivity activity) {
		activity.downloadFinished = true;
	}

	// 显示下载进度对话框并开始下载apk
	static void showDownloadDialog(LoadingActivity activity) {
		// Each call creates a new dialog and overwrites any earlier one held in progressDialog.
		activity.progressDialog = new Dialog(activity.context);
		// requestFeature must come before setContentView, or Android throws.
		activity.progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		View view = LayoutInflater.from(activity.context).inflate(R.layout.dialog_press, null);
		activity.progressDialog.setContentView(view);
		activity.progressBar = (ProgressBar) view.findViewById(R.id.pressDialog_pro);
		activity.progressText = (TextView) view.findViewById(R.id.proDialog_proText);
		Button cancelButton = (Button) view.findViewById(R.id.proess_cancel_button);
		activity.progressBar.setMax(100);
		cancelButton.setOnClickListener(new CancelClickListener(activity));
		activity.progressDialog.setOnKeyListener(new DialogKeyListener(activity));
		activity.progressDialog.show();
		// The download thread starts right after show and reads apkUrl at that moment.
		new Thread(new ApkDownloadTask(activity)).start();
	}

	static void dismissDownloadDialog(LoadingActivity activity) {
		// Message 112 is sent only when a dialog exists; if progressDialog is null, the handler is
		// not touched.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.handler.sendEmptyMessage(112);
		}
	}

	/**
	 * Built during construction, before onCreate replaces it. checkEnterLoginActivity posts
	 * startMainActivity to it.
	 */
	Handler handler = new LoadingHandler(this);

	Runnable showBottomAnimation = new ShowAnimationTask(this);

	Runnable startMainActivity = new LaunchLoginTask(this);

	Runnable connect = new ConnectTask(this);
}
