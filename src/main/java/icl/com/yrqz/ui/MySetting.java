/*
 * Settings screen offering password change, two web pages, a version check and logout. Web pages
 * open by setting WebPathHelper's static title and path and then starting that activity, so the
 * assignments must come first. Tapping the version text fetches release info; when the installed
 * version string differs, an update dialog offers to download the APK. Logout sends DELETE to the
 * session endpoint. On success it clears stored login data and flags, then moves to LoginActivity.
 */
package icl.com.yrqz.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azhon.appupdate.manager.DownloadManager;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.qualerix.utils.AndroidHelper;

import icl.com.yrqz.R;
import icl.com.yrqz.base.AppManager;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.entity.VersionInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.NoDialogCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class MySetting extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_statement, ll_state, ll_password;
	private Button btn_next;
	private TextView tv_versioncode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting);
		setTitle("更多设置");
		setBack();
		initView();
	}

	private void initView() {
		ll_statement = (LinearLayout) findViewById(R.id.ll_statement);
		ll_statement.setOnClickListener(this);
		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		ll_state.setOnClickListener(this);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		ll_password.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		tv_versioncode = (TextView) findViewById(R.id.tv_versioncode);
		// Shows the installed version string; tapping it starts an update check.
		tv_versioncode.setText(AndroidHelper.getApplicationVersionString(this));
		tv_versioncode.setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_password:
			Intent intent = new Intent(MySetting.this, SettingChangePassword.class);
			startActivity(intent);
			break;
		case R.id.ll_statement:
			// WebPathHelper reads these static fields after it starts, so they are set before
			// startActivity.
			WebPathHelper.title = "常见问题";
			WebPathHelper.path = SysConfig.getURL(SysConfig.accountFAQ);
			Intent mIntent1 = new Intent(this, WebPathHelper.class);
			startActivity(mIntent1);
			break;
		case R.id.ll_state:
			WebPathHelper.title = "免责申明";
			// The disclaimer path is joined to a fixed host directly, unlike the FAQ path, which
			// goes through SysConfig.getURL.
			WebPathHelper.path = "https://www.app-host.example" + SysConfig.accountdisclaimer;
			Intent mIntent = new Intent(this, WebPathHelper.class);
			startActivity(mIntent);
			break;
		case R.id.btn_next:
			logOut();
			break;
		case R.id.tv_versioncode:
			getVerson();
			break;
		}
	}

	/**
	 * Builds a non-cancelable dialog from the shared dialog_login layout. For a forced update, the
	 * cancel button and its divider are hidden, so the only choice left is to update.
	 */
	public void showUpdateDialog(final VersionInfo verson) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(this, R.layout.dialog_login, null);
		final Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		final Button btn_qianwang = (Button) view.findViewById(R.id.btn_ok);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvXian = (TextView) view.findViewById(R.id.tv_xian);
		tvName.setText("发现新版本是否更新？");
		btn_qianwang.setText("立即更新");
		btnCancel.setText("稍后更新");
		if (verson.isForceAPP()) {
			btnCancel.setVisibility(View.GONE);
			tvXian.setVisibility(View.GONE);
		} else {
			btnCancel.setVisibility(View.VISIBLE);
			tvXian.setVisibility(View.VISIBLE);
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_qianwang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Hands the download to the update library, saving the file as appupdate.apk and
				// passing the app's package name as the authorities value.
				DownloadManager.getInstance(MySetting.this).setApkName("appupdate.apk").setApkUrl(verson.getUrl())
						.setSmallIcon(R.mipmap.ic_launcher).setShowNewerToast(true).setAuthorities(getPackageName())
						.download();
				btn_qianwang.setEnabled(false);
				btn_qianwang.setText("下载中");
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 获取版本号
	 */
	public void getVerson() {
		// Uses a no-dialog callback and an absolute address instead of SysConfig.getURL. Success
		// is routed to handleResponse with the "更新" tag.
		OkGo.<String> get("https://www.app-host.example/app/update/update")
        .tag(this)
        .execute(new NoDialogCallback<String>(this, String.class) {
             @Override
             public void onSuccess(String str, Call call, Response response) {
                 handleResponse(str, call, response, "更新");
             }
             @Override
             public void onError(Call call, Response response, Exception exception) {
                 super.onError(call, response, exception);
                 HttpErrorCallback.handleError(call, response, exception);
             }
         });
	}

	/**
	 * 退出登录
	 */
	public void logOut() {
		// Logout is a DELETE on the session resource, routed to handleResponse with the "退出登录"
		// tag.
		OkGo.<String> delete(SysConfig.getURL("session"))
        .tag(this)
        .execute(new DialogCallback<String>(this, String.class) {
             @Override
             public void onSuccess(String str, Call call, Response response) {
                 handleResponse(str, call, response, "退出登录");
             }
             @Override
             public void onError(Call call, Response response, Exception exception) {
                 super.onError(call, response, exception);
                 HttpErrorCallback.handleError(call, response, exception);
             }
         });
	}

	/**
	 * Parses the reply envelope and dispatches on the tag passed by the caller: "更新" for the
	 * version check, "退出登录" for logout. A non-success reply shows its content text as a tip when
	 * that text is not empty.
	 */
	@SuppressWarnings("unchecked")
	protected <T> void handleResponse(T str, Call call, Response response, String type) {
		Gson gson = new Gson();
		ReturnInfo mReturnInfo = gson.fromJson(str.toString(), ReturnInfo.class);
		if (mReturnInfo.type.equals("success")) {
			if (type.equals("更新")) {
				VersionInfo versionInfo = gson.fromJson(gson.toJson(mReturnInfo.getContent()), VersionInfo.class);
				// Versions are compared as plain strings after adding a v prefix to the server's
				// version. For example, server 1.2.0 matches installed v1.2.0. Any mismatch, newer
				// or older, opens the dialog.
				if (!AndroidHelper.getApplicationVersionString(this).equals("v" + versionInfo.getVersion())) {
					try {
						showUpdateDialog(versionInfo);
					} catch (Exception e) {

					}

				} else {
					Toast.makeText(MySetting.this, "已是最新版本!", Toast.LENGTH_SHORT).show();
				}
			} else if (type.equals("退出登录")) {
				Toast.makeText(MySetting.this, (CharSequence) mReturnInfo.getContent(), Toast.LENGTH_SHORT).show();
				// Both stored preference groups are cleared and the static login flags are reset
				// before the login screen starts, so it starts with no saved user data or login
				// state.
				Utils.clearSP(MySetting.this, "userinfo");
				Constant.isLogin = false;
				Constant.isOut = true;
				Utils.clearSP(MySetting.this, "zidong");
				Intent intent = new Intent(MySetting.this, LoginActivity.class);
				startActivity(intent);
				// The settings screen is closed through AppManager after the login screen has been
				// launched.
				AppManager.getAppManager().finishActivity(MySetting.this);
			}
		} else {
			if (!TextUtils.isEmpty((CharSequence) mReturnInfo.getContent())) {
				ShowToast.showTips((String) mReturnInfo.getContent(), MySetting.this);
			}
		}
	}

}
