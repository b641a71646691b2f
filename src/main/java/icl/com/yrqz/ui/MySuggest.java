/*
 * Collects a free-text suggestion, checks it locally and posts it to the server. A tap on the
 * submit button rejects empty text or text in the listed symbol ranges with a toast. Otherwise
 * suggestionSave posts the text as "content", and handleResponse parses the JSON reply into a
 * ReturnInfo. On a "success" type the server's message is shown and the activity closes; on any
 * other type the message is shown only if present.
 */
package icl.com.yrqz.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.R;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.KeyBoardInit;
import icl.com.yrqz.utils.ShowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

public class MySuggest extends BaseActivity implements View.OnClickListener {

	private EditText et_content;

	private Button btn_next;

	private KeyBoardInit boardHelper;
	private View layoutBottom;

	protected void onResume() {
		super.onResume();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_suggest);
		setTitle("投诉建议");
		setBack();
		initView();
	}

	private void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		layoutBottom = findViewById(R.id.layout_bottom);
		// Stored in a field so onDestroy can release the helper created here.
		boardHelper = new KeyBoardInit(MySuggest.this, layoutBottom);
	}

	protected void onDestroy() {
		super.onDestroy();
		boardHelper.getKeyBoardHelper().onDestory();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				ShowToast.showTips("请输入您的宝贵意见", this);
				return;
			}
			if (!TextUtils.isEmpty(et_content.getText().toString())) {
				// reject emoji and symbol characters
				String regex = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
				// The surrogate pairs compile to the code point ranges U+1F000–U+1F3FF and
				// U+1F400–U+1F7FF, alongside U+2600–U+27FF; the case flags do not change matching
				// for these characters.
				Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				Matcher m = p.matcher(et_content.getText().toString());
				// find() scans the whole text, so one symbol anywhere, such as "ok" followed by
				// U+2600, blocks the entire submission.
				boolean surrogateChar = m.find();
				if (surrogateChar) {
					btn_next.setClickable(true);
					ShowToast.showTips("亲，不能输入表情哦！", this);
					return;
				}
			}
			suggestionSave();
			break;
		}
	}

	public void suggestionSave() {
		OkGo.post(SysConfig.getURL("suggestion/save")).tag(this)
				.params("content", et_content.getText().toString())
				.execute(new DialogCallback<String>(MySuggest.this, String.class) {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						handleResponse(s, call, response, "提交");
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						// Calling super first lets DialogCallback's own error handling run before
						// the shared handler.
						super.onError(call, response, e);
						HttpErrorCallback.handleError(call, response, e);
					}
				});
	}

	protected <T> void handleResponse(T s, Call call, Response response, String flag) {
		Gson gson = new Gson();
		// The cast holds because onSuccess passes the String response body.
		ReturnInfo info = gson.fromJson((String) s, ReturnInfo.class);
		if (info.getType().equals("success")) {
			// The flag matches the value passed by onSuccess, so a successful submission shows the
			// server's message and then finishes.
			if (flag.equals("提交")) {
				// 提交
				ShowToast.showTips((String) info.getContent(), this);
				finish();
			}
		} else {
			// A failure reply with empty content shows no toast and leaves the activity open.
			if (!TextUtils.isEmpty((CharSequence) info.getContent())) {
				ShowToast.showTips((String) info.getContent(), this);
			}
		}
	}
}
