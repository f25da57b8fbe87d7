/*
 * Login screen. preParam reads the saved username and icon id from the app config and builds the
 * portrait image options. preWidget shows the portrait and prefills the username. The login button
 * checks both field lengths and sends the request. On success the handler stores the user in
 * BaseApplication's static fields, sets isLogin and messages NavMenuFragment. It then saves the
 * config, reports the device's push choice and finishes. onResume closes the screen whenever
 * isLogin is already set.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.bean.User;
import com.zenvobex.epma.product.zj.aqi.fragment.NavMenuFragment;
import com.zenvobex.epma.product.zj.aqi.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingLogin extends BaseActivity {

	Context CONTEXT = this;
	String strUsername, strIcon, strPassword;
	ImageLoader imageLoader;
	DisplayImageOptions optionsIcon;
	ImageView ivPortrait;
	EditText etUsernameLogin, etPassword;
	Button btnLogin;
	TextView tvForgetPassword, tvRegister;
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_login);
		tvTitle.setText("登录");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);

		// preParam must run before preWidget, which reads strIcon, imageLoader and optionsIcon.
		preParam();
		preWidget();
		setListener();
	}
	//判断是否登陆成功
	@Override
	protected void onResume() {
		// Checked before super.onResume, so coming back to this screen once isLogin is true closes
		// it at once.
		if(BaseApplication.isLogin){
			finish();
		}
		super.onResume();
	}

	private void preParam() {
		strUsername = BaseApplication.getApplication().getCurrentConfig()
				.getString("username", "");
		strIcon = BaseApplication.getApplication().getCurrentConfig()
				.getString("iconId", "");

		imageLoader = ImageLoader.getInstance();
		optionsIcon = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.portrait)
				.showImageForEmptyUri(R.drawable.portrait)
				.showImageOnFail(R.drawable.portrait).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void preWidget() {
		ivPortrait = (ImageView) findViewById(R.id.iv_portrait_setting_login);
		// The config default is "", so both a null and an empty icon id fall back to the bundled
		// portrait drawable.
		if (strIcon != null) {
			if (strIcon.length() == 0) {
				imageLoader
						.displayImage(
								StringTool
										.generalURLDrawable(R.drawable.portrait),
								ivPortrait, optionsIcon, null);
			} else {
				imageLoader.displayImage(Util.generalURLSingle(strIcon),
						ivPortrait, optionsIcon, null);
			}
		} else {
			imageLoader.displayImage(
					StringTool.generalURLDrawable(R.drawable.portrait),
					ivPortrait, optionsIcon, null);
		}

		etUsernameLogin = (EditText) findViewById(R.id.et_username_setting_login);
		etUsernameLogin.setText(strUsername);
		etPassword = (EditText) findViewById(R.id.et_password_setting_login);
		btnLogin = (Button) findViewById(R.id.btn_login_setting_login);
		tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password_setting_login);
		tvRegister = (TextView) findViewById(R.id.tv_register_setting_login);
	}

	private void setListener() {
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				strUsername = etUsernameLogin.getText().toString();
				strPassword = etPassword.getText().toString();
				// The username is checked first, and only the first failing field is reported.
				if (!judgeUsername(strUsername)) {
					showToastMsg(CONTEXT, "请输入正确的用户名");
				} else if (!judgePassword(strPassword)) {
					showToastMsg(CONTEXT, "请输入正确的密码");
				} else {
					userLogin(strUsername, strPassword);
				}

			}
		});
		tvForgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CONTEXT, SettingForgetPassword.class));
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CONTEXT, SettingRegister.class));
			}
		});
	}

	/**
	 * 保存百度和androidId用来保存是否推送
	 * @param userId
	 */
	private void saveAndroidDevice(String isPush,String userId){
		// The push flag is sent as the string "true" or "false" together with the Baidu channel
		// and user ids. The handler is null, so no reply is processed here.
		fpiAsyncHttpClientService.saveAndroidDevice(BaseApplication.channelID_Baidu, BaseApplication.userId_Baidu, isPush, userId, null);
		StatService.onEvent(CONTEXT, "saveAndroidDevice", "eventLabel", 1);
	}
	/**
	 * 用户登录
	 * 
	 * @param strUsername
	 * @param strPassword
	 */
	private void userLogin(String strUsername, String strPassword) {
		// The wait dialog opened here is closed in userLoginHandler's finally block, whatever the
		// outcome.
		ComDialogTools.showWaittingDialog(CONTEXT);
		fpiAsyncHttpClientService.userLogin(strUsername, strPassword,
				userLoginHandler);
		StatService.onEvent(CONTEXT, "userLogin", "eventLabel", 1);
	}

	private boolean judgeUsername(String strUsername) {
		// Lengths from 6 to 18 inclusive pass: 5 characters fail, 6 and 18 pass, and 19 fail.
		// judgePassword applies the same range.
		if (strUsername == null || strUsername.length() < 6
				|| strUsername.length() > 18) {
			return false;
		}
		return true;
	}

	private boolean judgePassword(String strPassword) {
		if (strPassword == null || strPassword.length() < 6
				|| strPassword.length() > 18) {
			return false;
		}
		return true;
	}

	SimpleObjectHttpResponseHandler<User> userLoginHandler = new SimpleObjectHttpResponseHandler<User>(
			User.class) {

		@Override
		protected void OnResult(TaskResult<User> result) {
			try {
				// Code 1 with null data changes nothing: the screen stays open and only the dialog
				// closes.
				if (result.getCode() == 1) {
					user = result.getData();
					if (user != null) {
						BaseApplication.user = user;
						BaseApplication.mCommonUser = user;
						BaseApplication.isLogin = true;
						//登录成功,通知fragment更新信息
						Message msg = new Message();
						// what = 1 is the login-update message, sent through NavMenuFragment's
						// static handler.
						msg.what = 1;
						NavMenuFragment.handler.sendMessage(msg);
						svaeUserConfig();
						// The push preference is keyed by user id plus "useristuisong" and
						// defaults to true when nothing is stored. A user id "42" reads the key
						// "42useristuisong".
						BaseApplication.isTuisong = BaseApplication.getApplication().getCurrentConfig().getBoolean(BaseApplication.user.getId()+ "useristuisong", true);
						if(BaseApplication.isTuisong == true){
							saveAndroidDevice("true",user.getId());
						}else{
							saveAndroidDevice("false",user.getId());
						}
						finish();
					}
				} else {
					String error = result.getErrorMsg();
					// A null error message shows no toast.
					if (error != null) {
						showToastMsg(CONTEXT, error);
					}
				}
			} catch (Exception e) {
				// Exceptions are only logged; the finally block still closes the dialog.
				e.printStackTrace();
			} finally {
				ComDialogTools.closeWaittingDialog();
			}
		}
	};
}
