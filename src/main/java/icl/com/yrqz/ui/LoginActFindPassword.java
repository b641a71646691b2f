/*
 * Runs the password-recovery screen: on open it asks the server for the password-length limits and
 * an image captcha. The user then requests an SMS code using the image captcha, and finally
 * submits the new password, encrypted by Encryption, together with the mobile number and SMS code.
 * Every successful reply goes through handleResponse, which parses it as ReturnInfo and branches
 * on the type label the caller passes. A successful SMS request starts a Timer whose MyTask posts
 * a falling count to changeTimeHadler. The handler disables the code button and relabels it each
 * second until the count reaches zero; onDestroy cancels the timer.
 */
package icl.com.yrqz.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import icl.com.yrqz.R;
import icl.com.yrqz.base.AppManager;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.NoDialogCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.Encryption;
import icl.com.yrqz.utils.KeyBoardInit;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import name.gudong.statebackground.OneDrawable;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActFindPassword extends BaseActivity implements
View.OnClickListener {
	private Button btn_next,btn_get_code;
	private EditText et_mobile,et_imageCaptcha,et_mobileCaptcha,et_password,et_password_sure;
	private TextView tv_login;
	private ImageView iv_qrcode;
	private String mobile,password,passwordSure,mobileCaptcha;
	/**
	 * Set only by the password-length reply. They stay 0 until it arrives and are reset to 0 if
	 * its values can't be parsed; in that state the length check at submit rejects every non-empty
	 * password.
	 */
	private int passwordMinLength,passwordMaxLength;
	/**
	 * A new task and timer are created on each successful SMS request; the handler cancels the
	 * latest pair when the count reaches zero.
	 */
	private MyTask _task;
	private Timer mTimer;
	private KeyBoardInit boardHelper;
	private View layoutBottom;
	private Gson gson=new Gson();
	private Encryption mEncryption;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_findpassword);
		setTitle("找回密码");
		setBack();
		initView();
	}

	private void initView() {
		btn_next=(Button) this.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		Drawable drawable=OneDrawable.createBgDrawable(this,R.drawable.btn_yuanjiao_no);
        btn_next.setBackgroundDrawable(drawable);
        btn_get_code=(Button) this.findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(this);
		et_mobile=(EditText) this.findViewById(R.id.et_mobile);
		et_imageCaptcha=(EditText) this.findViewById(R.id.et_imageCaptcha);
		et_password=(EditText) this.findViewById(R.id.et_password);
		et_password_sure=(EditText) this.findViewById(R.id.et_password_sure);
        et_mobileCaptcha=(EditText) this.findViewById(R.id.et_mobileCaptcha);
		tv_login=(TextView) this.findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
		iv_qrcode=(ImageView) this.findViewById(R.id.iv_qrcode);
		iv_qrcode.setOnClickListener(this);
		layoutBottom=findViewById(R.id.layout_bottom);
		boardHelper=new KeyBoardInit(this, layoutBottom);
		mEncryption=new Encryption(this);
		mEncryption.getDataKey();
		// Both start-up requests are tagged with this activity; the length reply sets the bounds
		// that the submit checks use.
		getPasswordLength();
		getCaptcha();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The keyboard helper is released and the countdown timer stopped, so no further ticks are
		// scheduled after the activity is destroyed.
		boardHelper.getKeyBoardHelper().onDestory();
		if (mTimer != null) mTimer.cancel();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// All four fields are read fresh on each press. mobile and mobileCaptcha are kept in
			// fields because goFindPassword sends them from there.
			mobile=et_mobile.getText().toString();
			password=et_password.getText().toString();
			passwordSure=et_password_sure.getText().toString();
			mobileCaptcha=et_mobileCaptcha.getText().toString();
			// isMobileNum shows its own toast on failure, so this branch only returns.
			if(!isMobileNum(mobile)){
				return;
			}
			if(TextUtils.isEmpty(password)){
				ShowToast.showTips("请输入您的新密码", LoginActFindPassword.this);
				return;
			}
			if(password.length()<passwordMinLength||password.length()>passwordMaxLength){
				ShowToast.showTips("密码长度为"+passwordMinLength+"到"+passwordMaxLength+"位", LoginActFindPassword.this);
				return;
			}
			// Passwords made only of letters or only of digits are refused, e.g. abcdefgh or
			// 12345678; a mix such as abc12345 moves on to the confirm checks.
			if(password.matches("[a-zA-Z]+")){
				ShowToast.showTips("密码必须由"+passwordMinLength+"到"+passwordMaxLength+"位字母和数字组成", LoginActFindPassword.this);
				return;
			}
			if(password.matches("[0-9]+")){
				ShowToast.showTips("密码必须由"+passwordMinLength+"到"+passwordMaxLength+"位字母和数字组成", LoginActFindPassword.this);
				return;
			}
			if(password.matches("[a-zA-Z_0-9]+")){
				if(password.length()<passwordMinLength){
					ShowToast.showTips("密码必须由"+passwordMinLength+"到"+passwordMaxLength+"位字母和数字组成", LoginActFindPassword.this);
					return;
				}
			}
			if(TextUtils.isEmpty(passwordSure)){
				ShowToast.showTips("请确认您的新密码", LoginActFindPassword.this);
				return;
			}
			if(!passwordSure.equals(password)){
				ShowToast.showTips("请确认您两次输入的密码是否一致", LoginActFindPassword.this);
				return;
			}
			if(TextUtils.isEmpty(mobileCaptcha)){
				ShowToast.showTips("请输入验证码", LoginActFindPassword.this);
				return;
			}
			// Only the encrypted form is passed on; goFindPassword returns without a request if
			// encryption yields an empty string.
			goFindPassword(mEncryption.passwordEncryption(password));
			break;
		case R.id.btn_get_code:
			mobile=et_mobile.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				ShowToast.showTips("请输入您的手机号码", LoginActFindPassword.this);
				return;
			}
			// Only the length is checked here, not the 1[3-9] pattern that submit checks, so any
			// 11 characters are enough to request a code.
			if (mobile.length() != 11) {
				ShowToast.showTips("请输入正确的手机格式", LoginActFindPassword.this);
				return;
			}
			if(TextUtils.isEmpty(et_imageCaptcha.getText().toString())){
				ShowToast.showTips("请输入图形验证码", LoginActFindPassword.this);
				return;
			}
			getCode(et_mobile.getText().toString(),et_imageCaptcha.getText().toString());
			break;
		case R.id.tv_login:
			finish();
			break;
		// Tapping the captcha image fetches a new one.
		case R.id.iv_qrcode:
			getCaptcha();
			break;
		default:
			break;
		}
	}
	/**
	 * Returns true only for 11 digits that start with 1 followed by a digit from 3 to 9, e.g.
	 * 13800000000. An empty, wrong-length or wrong-pattern number each shows its own toast and
	 * returns false.
	 */
	public boolean isMobileNum(String mobileNum) {
		if (!TextUtils.isEmpty(mobileNum)) {
			if(mobileNum.length()!=11){
				ShowToast.showTips("请输入11位的手机号码", LoginActFindPassword.this);
				return false;
			}else{
			if (!mobileNum.matches("[1][3456789]\\d{9}")) {
				ShowToast.showTips("手机号码格式不正确", LoginActFindPassword.this);
				return mobileNum.matches("[1][3456789]\\d{9}");
			} else {
				return mobileNum.matches("[1][3456789]\\d{9}");
			}
			}
		} else {
			ShowToast.showTips("请输入您的手机号码", LoginActFindPassword.this);
			return false;
		}
	}
	/**
	 * 获取图形验证码
	*/
	public void getCaptcha() {
		
		// The operation parameter is fixed to login. The reply's content is a base64 image that
		// handleResponse decodes into iv_qrcode.
		OkGo.post(SysConfig.getURL(SysConfig.captcha)).tag(this).params("operation", "login").execute(new NoDialogCallback<String>(this, String.class) {
			@Override
			public void onSuccess(String t, Call call, Response response) {
				handleResponse(t,call,response,"图形验证码");
			}
			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				HttpErrorCallback.handleError(call, response, e);
			}

		});
	}
	/**
	 * 找回密码
	*/
	public void goFindPassword(String pass) {	
		if(TextUtils.isEmpty(pass)){
			return;
		}
		// Sends a PUT with the encrypted password, plus mobile and mobileCaptcha as last read in
		// onClick. On success, handleResponse closes this screen through AppManager.
		OkGo.put(SysConfig.getURL(SysConfig.findPwd)).tag(this).params("password", pass).params("mobile", mobile).params("captcha", mobileCaptcha).execute(new DialogCallback<String>(this, String.class) {
			@Override
			public void onSuccess(String t, Call call, Response response) {
				handleResponse(t,call,response,"找回密码");
			}
			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				HttpErrorCallback.handleError(call, response, e);
			}
		});	
	
	}
	/**
	 * 发送验证码
	 * 
	 * @param mobile
	 */
	public void getCode(String mobile,String imagecaptcha) {
		OkGo.post(SysConfig.getURL(SysConfig.mobileFindPwd)).tag(this).params("mobile", mobile).params("captcha", imagecaptcha).execute(
                new DialogCallback<String>(this, String.class) {
					@Override
					public void onSuccess(String t, Call call, Response response) {
						handleResponse(t,call,response,"验证码");
						// The data key is fetched again whether the SMS request succeeds or fails.
						mEncryption.getDataKey();
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						HttpErrorCallback.handleError(call, response, e);
						mEncryption.getDataKey();
					}

				});
	}
	public void getPasswordLength() {
		// A plain GET with no parameters; its content carries passwordMinLength and
		// passwordMaxLength.
		OkGo.get(SysConfig.getURL(SysConfig.passwordLength)).tag(this).execute(new DialogCallback<String>(this, String.class) {
			@Override
			public void onSuccess(String t, Call call, Response response) {
				handleResponse(t, call, response,"密码长度");
			}
			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				HttpErrorCallback.handleError(call, response, e);
			}
		});		
	}
	protected <T> void handleResponse(T t, Call call, Response response,
			String type) {
		// Every reply must be JSON with a type and a content. Any type other than success shows
		// content as a toast when it is not empty; on success the type label picks the branch.
		ReturnInfo returnInfo=gson.fromJson((String) t,ReturnInfo.class);
		if(returnInfo.type.equals("success")){
			if(type.equals("验证码")){
				ShowToast.showTips((String) returnInfo.content, LoginActFindPassword.this);
				_task = new MyTask();
				mTimer = new Timer();
				// The first tick runs at once and then every 1000 ms, so the button shows 60
				// straight away and is re-enabled after about 60 seconds.
				mTimer.schedule(_task, 0, 1000);
			}else if(type.equals("图形验证码")){
				iv_qrcode.setImageBitmap(Utils.base64ToBitmap((String) returnInfo.content));
			}else if(type.equals("找回密码")){
				ShowToast.showTips((String) returnInfo.content, LoginActFindPassword.this);
				AppManager.getAppManager().finishActivity(LoginActFindPassword.this);
			}
			else if(type.equals("密码长度")){
	            // content arrives as a generic Gson object, so it is serialized again and read
	            // back as a map. Gson reads JSON numbers as Double, hence parseDouble: for example
	            // 8 becomes 8.0, which is cast to 8.
	            String json=gson.toJson(returnInfo.content);
	            LinkedTreeMap treeMap=gson.fromJson(json, LinkedTreeMap.class);
	            try {
	            	passwordMinLength=(int) Double.parseDouble(treeMap.get("passwordMinLength").toString());
		            passwordMaxLength=(int) Double.parseDouble(treeMap.get("passwordMaxLength").toString()); 
	           } catch (Exception e) {
	        	   passwordMinLength=0;
		           passwordMaxLength=0;
				   e.printStackTrace();
			   }
	            

			}
		}else{
			if(!TextUtils.isEmpty((CharSequence) returnInfo.content))
				ShowToast.showTips((String) returnInfo.content, LoginActFindPassword.this);
		}
	}

	/**
	 * 每秒发送一次剩余秒数，从60开始倒计时
	 */
	private class MyTask extends TimerTask {

		/**
		 * Counts down by one per run. The value is sent before the decrement, so successive runs
		 * send 60, 59 and so on down to 0.
		 */
		int i = 60;

		@Override
		public void run() {
			Message message = new Message();
			message.obj = i--;
			// TimerTask runs on the timer's own thread, so the count is posted to the handler,
			// which was created with the activity and updates the button there.
			changeTimeHadler.sendMessage(message);
		}

	}

	Handler changeTimeHadler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int time = (Integer) msg.obj;
			// At 0 both the timer and the task are cancelled and the button is restored. Values
			// from 60 down to 1 show as a countdown label with the button disabled.
			if (time <= 0) {
				mTimer.cancel();
				_task.cancel();
				btn_get_code.setEnabled(true);
				btn_get_code.setText("获取验证码");
			} else {
				btn_get_code.setEnabled(false);
				btn_get_code.setText(time + " 秒后重新发送");
			}
		}
	};
}
