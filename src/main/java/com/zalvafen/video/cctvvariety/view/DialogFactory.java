package com.zalvafen.video.cctvvariety.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.log.Logger;

import java.text.DecimalFormat;

/**
 * 
 * 弹窗Dialog类，专门用来创建弹窗的 本类的创建弹窗的方法实现者事件接口都有相应的默认事件， 监听事件操作，需要自己提供并设置覆盖默认事件。
 * 
 */
public final class DialogFactory {

	/** 显示弹窗的context上下文 */
	private Context context;

	/** 三按钮弹窗回调接口 */
	private DialogActionsCallback actionHandler;
	/** 带选择按钮弹窗回调接口 */
	private ViewActionCallback closeHandler;
	/** 双按钮弹窗回调接口 */
	private OptionCallback upgradeHandler;
	/** 单按钮回调接口 */
	private SimpleCallback retryHandler;
	/**
	 * Holds only the dialog built most recently. Each show method overwrites it, so dismissDialog
	 * can close only the last one shown.
	 */
	private Dialog dialog;

	/***
	 * 弹窗工厂类的构造器
	 * @param context 显示弹窗的context上下文
	 */
	public DialogFactory(Context context) {
		// Every dialog and string lookup in this factory uses this context.
		this.context = context;
	}

	/**
	 * 为相应的按钮设置“左按钮”、“右按钮”事件监听器；有自定义事件设置 <code>OptionCallback</code>接口的自定义实现，否则设置默认事件：
	 * 取消对话框弹窗。
	 * 
	 * @param leftButton 左按钮对象
	 * @param rightButton 右按钮对象
	 * @param dialog 弹窗对象
	 * @param call 按钮回调接口对象
	 */
	private void bindButtons(Button leftButton, Button rightButton,
			final Dialog dialog, final OptionCallback call) {
		// 设置按钮A，“左按钮”的单击监听事件
		// The callback is fixed when the buttons are bound, so setting a handler later does not
		// affect a dialog already shown. The dialog closes after the callback.
		leftButton.setOnClickListener(new OptionAClickListener(this, call, dialog));

		// 设置按钮B，“右按钮”的单击监听事件
		rightButton.setOnClickListener(new OptionBClickListener(this, call, dialog));

		new CheckBox(context)
				.setOnCheckedChangeListener(new CheckChangedListener(this));

	}

	/**
	 * 返回退出弹窗。 调用方法：
	 * <p>
	 * <code>new DialogFactory(this).showExitDialog();</code><br>
	 * 
	 */
	public void showExitDialog() {
		// The positive button quits the whole application. The negative listener is empty because
		// AlertDialog closes itself when one of its buttons is clicked.
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.system_exit_msg)) // 提示标题
				.setIcon(R.drawable.ic_menu_info_details) // 对话框图标
				.setPositiveButton(context.getString(R.string.system_exit_ok),
						new ExitDialogClickListener(this))
				.setNegativeButton(
						context.getString(R.string.system_exit_cancel),
						new CancelClickListener(this)).show();
	}
	
	/**
	 * size is in bytes. The left (ok) button goes to onOptionA and the right (back) button to
	 * onOptionB on upgradeHandler, read at this call.
	 */
	public void showUpdateDialog(int size) {
		dialog = new Dialog(context);
		// requestFeature must come before setContentView; once content is added the window rejects
		// it with an exception.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		dialog.setContentView(R.layout.dialog_message_update);

		LinearLayout linearLayout = (LinearLayout) dialog
				.findViewById(R.id.update_Content);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.updateDialog_message);
		Button okBtn = (Button) dialog.findViewById(R.id.update_ok_button);
		Button cancelBtn = (Button) dialog.findViewById(R.id.update_back_button);


		String apkSize = context.getString(R.string.upgrade);
		String sizeTemp = "";
		// The pattern keeps at most two decimals and drops trailing zeros.
		DecimalFormat df_decimal = new DecimalFormat("###.##");
		// 512000 bytes gives "500KB" and 1572864 bytes gives "1.5MB". Exactly 1048576 bytes
		// already falls into the MB branch as "1MB".
		if (size < (1024 * 1024)) {
			// 小于1M时显示KB
			sizeTemp = df_decimal.format(size / 1024f);
			sizeTemp = sizeTemp + "KB";
		} else {
			sizeTemp = df_decimal.format(size / (1024f * 1024f));
			sizeTemp = sizeTemp + "MB";
		}
		// The upgrade string needs a literal "%d" to receive the size. Without one the text is
		// shown unchanged.
		apkSize = apkSize.replaceFirst("%d", sizeTemp);

		textView.setText(apkSize);

		bindButtons(okBtn, cancelBtn, dialog, upgradeHandler);
		// 防止按后退键时弹出传递过来的Dialog
		dialog.setOnKeyListener(new BackKeyCatcher(this));

		dialog.show();
	}

	/**
	 * 错误码弹窗。 错误码对应的错误信息提示： <b>参数说明</b> <br>
	 * &nbsp; 101：网络未连接<br>
	 * &nbsp; 102：WIFI未关闭<br>
	 * &nbsp; 103：请改用wap网关<br>
	 * &nbsp; 104：网络异常<br>
	 * &nbsp; 107：zip解析异常<br>
	 * &nbsp; 108：小部件错误<br>
	 * &nbsp; 109：登陆失败<br>
	 * &nbsp; 110：未发现SD卡<br>
	 * &nbsp; 112: 升级失败<br>
	 * &nbsp; 113：播放视频异常，请重新播放<br>
	 * &nbsp; 115：登陆失败<br>
	 * 调用方法：
	 * <p>
	 * <code>new DialogFactory(this).showErrorDialog(errcode, errMsg);</code><br>
	 * <b>注意</b>：必须单独使用本方法才能进行事件替换。
	 * <p>
	 *   <code>factory = new DialogFactory(this);</code> <br>
	 *   <code>factory.setRetryHandler(retryHandler);</code><br>
	 *   <code>factory.showErrorDialog(errcode, errMsg);</code><br>
	 * 
	 * @param errcode 错误码
	 * @param errMsg 登陆失败时替代默认提示的文字，可为空
	 */
	public void showErrorDialog(int errcode, final String errMsg) {
		// Single-button dialog. The button always dismisses first and then calls retryHandler as
		// it was at this call.
		dialog = new Dialog(context);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		dialog.setContentView(R.layout.dialog);

		ScrollView linearLayout = (ScrollView) dialog.findViewById(R.id.content);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.dialog_message);
		Button okBtn = (Button) dialog.findViewById(R.id.ok_button);
		Button cancelBtn = (Button) dialog.findViewById(R.id.back_button);

		okBtn.setText(R.string.ensure);// 确定
		cancelBtn.setText(R.string.cancel);// 取消
		// The layout is shared with the two-button dialogs, so the second button is hidden here.
		cancelBtn.setVisibility(View.GONE);// 隐藏取消按钮
		okBtn.setBackgroundResource(R.drawable.closeupgrade_btn_selector);

		// The listener keeps this dialog and handler. A later show call may replace the fields
		// before the button is pressed.
		okBtn.setOnClickListener(new DismissThenCallbackClickListener(this, dialog, retryHandler));

		// 防止按后退键时弹出传递过来的Dialog
		dialog.setOnKeyListener(new BackKeyChecker(this));

		// There is no default branch, so unlisted codes leave whatever text the layout supplies.
		switch (errcode) {

		case 104:
			textView.setText(R.string.net_exception);
			break;

		case 101:
			textView.setText(R.string.net_not_connect);
			break;
		case 102:
			textView.setText(R.string.please_off_wifi);
			break;
		case 103:
			textView.setText(R.string.please_change_apn);
			break;
		case 110:
			textView.setText(R.string.no_sdcard);
			break;
		case 109:
			textView.setText(R.string.failureLoginMessage);
			// errMsg replaces the default login text only when it is neither null nor empty.
			if (!TextUtils.isEmpty(errMsg)) {
				textView.setText(errMsg);
			}
			break;
		case 115:
			textView.setText(R.string.failureLoginMessage_http);
			if (!TextUtils.isEmpty(errMsg)) {
				textView.setText(errMsg);
			}
			break;

		case 107:
			textView.setText(R.string.exception_zip_error);
			break;
		case 108:
			textView.setText(R.string.appwiget_err);
			break;
		case 112:
			textView.setText(R.string.upgrade_failed);
			break;
		case 113:
			textView.setText(R.string.playVideoFailure);
			// Only code 113 also relabels the button.
			okBtn.setText(R.string.close);
			break;
		}

		dialog.show();
	}

	/**
	 * 确认弹窗。 错误码对应的错误信息提示： <b>参数说明</b> <br>
	 * &nbsp; 105：请改用wap网关<br>
	 * &nbsp; 110：未发现SD卡<br>
	 * &nbsp; 111：操作超时，请稍后重试<br>
	 * &nbsp; 114：确定是否要在桌面创建快捷方式<br>
	 * &nbsp; 124：扩展任务下载出错<br>
	 * 调用方法：
	 * <p>
	 * <code>new DialogFactory(this).showConfirmDialog(errcode);</code><br>
	 * <b>注意</b>：必须单独使用本方法才能进行事件替换。
	 * <p>
	 *   <code>factory = new DialogFactory(this);</code><br>
	 *   <code>factory.setRetryHandler(retryHandler);</code><br>
	 *   <code>factory.showConfirmDialog(errcode);</code><br>
	 * 
	 * @param errcode 错误码
	 */

	public void showConfirmDialog(int errcode) {

		// Unlike the error dialog, cancel stays visible and only dismisses, without calling
		// retryHandler.
		dialog = new Dialog(context);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		dialog.setContentView(R.layout.dialog);

		ScrollView linearLayout = (ScrollView) dialog.findViewById(R.id.content);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.dialog_message);
		Button okBtn = (Button) dialog.findViewById(R.id.ok_button);
		Button cancelBtn = (Button) dialog.findViewById(R.id.back_button);

		okBtn.setText(R.string.ensure);// 确定
		cancelBtn.setText(R.string.cancel);// 取消

		okBtn.setOnClickListener(new DismissThenCallbackClickListener(this, dialog, retryHandler));

		cancelBtn.setOnClickListener(new DismissClickListener(this, dialog));

		// 防止按后退键时弹出传递过来的Dialog
		dialog.setOnKeyListener(new BackKeyFilter(this));

		switch (errcode) {
		case 105:
			// Only code 105 left-aligns the text. Each call inflates a fresh TextView, so the
			// alignment does not carry over to other dialogs.
			textView.setGravity(Gravity.LEFT);
			textView.setText(R.string.please_change_apn);
			break;
		case 110:
			textView.setText(R.string.no_sdcard);
			break;
		case 111:
			textView.setText(R.string.exception_time_out);
			break;
		case 114:
			textView.setText(R.string.sure_create_shortcut);
			break;
		case 124:
			textView.setText(R.string.extask_download_error_msg);
			break;

		default:
			// Any code not listed above shows R.string.user_agent.
			textView.setText(R.string.user_agent);
			break;
		}

		dialog.show();

	}

	/**
	 * 
	 * 三个按钮的弹出框
	 * @param btn1
	 *            第一个按钮的显示文字
	 * @param btn2
	 *            第二个按钮的显示文字
	 * @param btn3
	 *            第三个按钮的显示文字
	 * @param content
	 *            内容
	 */
	public void showThreeButtonDialog(String btn1, String btn2, String btn3,
			String content) {
		// Each button dismisses first and then calls its matching action on actionHandler as read
		// at this call. With no handler the buttons only close the dialog.
		dialog = new Dialog(context);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		dialog.setContentView(R.layout.dialog_3btn);

		TextView textView = (TextView) dialog
				.findViewById(R.id.btn3_dialogMessageText);
		Button btn1Btn = (Button) dialog.findViewById(R.id.btn3_01Button);
		Button btn2Btn = (Button) dialog.findViewById(R.id.btn3_02Button);
		Button btn3Btn = (Button) dialog.findViewById(R.id.btn3_03Button);

		btn1Btn.setText(btn1);
		btn2Btn.setText(btn2);
		btn3Btn.setText(btn3);

		textView.setText(content);
		btn1Btn.setOnClickListener(new PrimaryActionClickListener(this, actionHandler, dialog));

		btn2Btn.setOnClickListener(new SecondaryActionClickListener(this, actionHandler, dialog));

		btn3Btn.setOnClickListener(new TertiaryActionClickListener(this, actionHandler, dialog));

		// 防止按后退键时弹出传递过来的Dialog
		dialog.setOnKeyListener(new BackKeyHandler(this));

		dialog.show();
	}

	/**
	 * 设置动作回调接口
	 * 
	 * @param calback
	 *            回调
	 */
	public void setActionHandler(DialogActionsCallback calback) {
		this.actionHandler = calback;
	}

	/**
	 * 设置重试动作回调接口，<code>showErrorDialog(errcode, errMsg)</code>和<code>showConfirmDialog(errcode)</code>
	 * 需要重设事件监听器时需要被调用。
	 * 
	 * @param calback 回调
	 */
	public void setRetryHandler(SimpleCallback calback) {
		// Must be set before showErrorDialog, showErrorCode or showConfirmDialog, because those
		// methods copy the handler when they build the dialog.
		this.retryHandler = calback;
	}

	/**
	 * 设置带选择按钮弹窗的回调
	 * 
	 * @param calback 回调
	 */
	public void setCloseHandler(ViewActionCallback calback) {
		// Used only by showCheckDialog, which copies it at show time.
		this.closeHandler = calback;
	}

	/**
	 * This handler is shared by showUpdateDialog, showMessageDialog and showExtaskWarningDialog,
	 * and it must be set before calling them.
	 */
	public void setUpgradeHandler(OptionCallback calback) {
		this.upgradeHandler = calback;
	}

	/**
	 * 自定义左右按钮文字和监听事件弹窗。如果事件监听器为空，点击事件后执行取消弹窗的操作
	 * 
	 * @param buttonLeft 左按钮文字
	 * @param buttonRight 右按钮文字
	 * @param message 显示文字
	 * 
	 */
	public void showMessageDialog(String buttonLeft, String buttonRight,
			String message) {
		dialog = new Dialog(context);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		dialog.setContentView(R.layout.dialog);

		ScrollView linearLayout = (ScrollView) dialog.findViewById(R.id.content);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.dialog_message);
		Button okBtn = (Button) dialog.findViewById(R.id.ok_button);
		Button cancelBtn = (Button) dialog.findViewById(R.id.back_button);

		okBtn.setText(buttonLeft);// 确定
		cancelBtn.setText(buttonRight);// 取消

		textView.setText(message);
		Logger.d("DialogFactory",message);
		// LinkMovementMethod makes link spans in the text clickable.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// Reuses upgradeHandler, so a handler set for the update dialog also drives these buttons.
		bindButtons(okBtn, cancelBtn, dialog, upgradeHandler);
		// 防止按后退键时弹出传递过来的Dialog
		dialog.setOnKeyListener(new BackKeyListener(this));

		dialog.show();

	}

	/**
	 * 扩展任务不存在时的警告弹窗。
	 */
	public void showExtaskWarningDialog() {
		dialog = new Dialog(context);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		dialog.setContentView(R.layout.dialog);

		ScrollView linearLayout = (ScrollView) dialog.findViewById(R.id.content);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.dialog_message);
		Button okBtn = (Button) dialog.findViewById(R.id.ok_button);
		Button cancelBtn = (Button) dialog.findViewById(R.id.back_button);

		okBtn.setText(R.string.extask_not_exist_warning_ok);// 确定
		cancelBtn.setText(R.string.extask_not_exist_warning_cancel);// 取消

		textView.setText(R.string.extask_not_exist_warning_msg);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		bindButtons(okBtn, cancelBtn, dialog, upgradeHandler);

		// 防止按后退键时弹出传递过来的Dialog
		dialog.setOnKeyListener(new BackKeyTrigger(this));

		dialog.show();
	}

	/**
	 * 带选择按钮的弹窗
	 * 注意：使用之前需要先调用 <code>factory.setCloseHandler()</code>
	 * 进行事件监听句柄设置，否则左右按钮只关闭弹窗。
	 */
	public void showCheckDialog() {
		dialog = new Dialog(context);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_qwer);

		dialog.setContentView(R.layout.dialog_ck);

		ScrollView linearLayout = (ScrollView) dialog.findViewById(R.id.content);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.dialog_message);
		Button listenBtn = (Button) dialog.findViewById(R.id.ok_button);
		Button watchBtn = (Button) dialog.findViewById(R.id.back_button);
		Button checkBtn = (Button) dialog.findViewById(R.id.check);

		listenBtn.setText(R.string.qas_firstloading_warning_ok);
		watchBtn.setText(R.string.qas_firstloading_warning_cancel);
		textView.setText(R.string.qas_firstloading_warning_msg);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// The mapping is the reverse of bindButtons: ok_button calls onAltAction and back_button
		// calls onAction.
		listenBtn.setOnClickListener(new ActionSecondaryDismissClickListener(this, closeHandler, dialog));

		watchBtn.setOnClickListener(new ActionDismissClickListener(this, closeHandler, dialog));

		// The check button never dismisses the dialog.
		checkBtn.setOnClickListener(new ViewCallbackClickListener(this, closeHandler));

		// 防止按后退键时弹出传递过来的Dialog
		dialog.setOnKeyListener(new BackKeyWatcher(this));

		dialog.show();

	}

	/**
	 * 错误码弹窗，不带自定义提示文字。 错误码对应的错误信息提示见
	 * <code>showErrorDialog(errcode, errMsg)</code>。
	 * 调用方法：
	 * <p>
	 * <code>		factory.showErrorCode(errcode);</code>
	 * <p>
	 *   <code>factory = new DialogFactory(this);</code><br>
	 *   <code>factory.setRetryHandler(retryHandler);</code><br>
	 *   <code>factory.showErrorCode(errcode);</code><br>
	 * 
	 * @param errcode 错误码
	 */
	public void showErrorCode(int errcode) {
		// With a null errMsg, codes 109 and 115 keep their default text.
		showErrorDialog(errcode, null);
	}

	/**
	 * 关闭当前正在显示的弹窗
	 */
	public void dismissDialog() {

		// Nothing has been shown yet, so there is nothing to close.
		if (null == dialog) {
			return;

		}

		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
