/*
 * Profile screen for the user held in BaseApplication.user. showUser fills the avatar and text
 * rows from that user. Tapping a row opens an InputListener dialog whose Save button calls submit,
 * which validates the one edited field and sends all three editable fields. modifyUserInfoHandler
 * then installs the returned user, saves it, tells the menu and redraws. logout resets the shared
 * login state and returns to NavActivity.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.app.Constants;
import com.zenvobex.epma.product.zj.aqi.bean.User;
import com.zenvobex.epma.product.zj.aqi.fragment.NavMenuFragment;
import com.zenvobex.epma.product.zj.aqi.util.Util;

/**
 * 个人信息：显示登录用户的头像、用户名、昵称、手机号和邮箱；点昵称、手机号或邮箱修改，
 * 按注册时的规则检查；退出登录
 */
public class SettingModifyPersonalInfo extends BaseActivity {

	/**
	 * Activity kept as a Context for the inner listener, the dialogs and the handler.
	 */
	Context CONTEXT = this;
	ImageView ivPortrait;
	TextView tvUsername, tvNickname, tvPhone, tvEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_modify_personal_info);
		tvTitle.setText("个人信息");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);

		ivPortrait = (ImageView) findViewById(R.id.iv_iportrait_setting_modify_personal_info);
		tvUsername = (TextView) findViewById(R.id.tv_username_setting_modify_personal_info);
		tvNickname = (TextView) findViewById(R.id.tv_nickname_setting_modify_personal_info);
		tvPhone = (TextView) findViewById(R.id.tv_phone_setting_modify_personal_info);
		tvEmail = (TextView) findViewById(R.id.tv_email_setting_modify_personal_info);
		// Reads BaseApplication.user, so that user must be set before this screen opens.
		showUser();

		// Each row gets its own listener carrying the field type it edits.
		findViewById(R.id.layout_nickname_setting_modify_personal_info)
				.setOnClickListener(new InputListener(Constants.InputTypeNickName));
		findViewById(R.id.layout_phone_my_modify_personal_info)
				.setOnClickListener(new InputListener(Constants.InputTypePhoneNum));
		findViewById(R.id.layout_email_setting_modify_personal_info)
				.setOnClickListener(new InputListener(Constants.InputTypeEmail));
		findViewById(R.id.btn_logout_setting_modify_personal_info)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						logout();
					}
				});
	}

	/**
	 * Rebuilt from BaseApplication.user each call, so calling it after the user object is replaced
	 * refreshes every row.
	 */
	private void showUser() {
		User user = BaseApplication.user;
		String strIcon = user.getIconId();
		// The default portrait covers the loading, empty-URL and failed cases; RGB_565 drops alpha
		// and uses two bytes per pixel.
		DisplayImageOptions optionsIcon = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.portrait)
				.showImageForEmptyUri(R.drawable.portrait)
				.showImageOnFail(R.drawable.portrait).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// With no icon id the default portrait drawable is loaded through a URL built from the
		// resource; otherwise Util.generalURLSingle turns the id into the address.
		ImageLoader.getInstance().displayImage(
				StringTool.isEmpty(strIcon) ? StringTool
						.generalURLDrawable(R.drawable.portrait) : Util
						.generalURLSingle(strIcon), ivPortrait, optionsIcon, null);
		tvUsername.setText(user.getUserName());
		tvNickname.setText(user.getNickName());
		tvPhone.setText(user.getPhone());
		tvEmail.setText(user.getEmail());
	}

	/**
	 * 退出登录：清空保存的用户，回到主界面，侧滑菜单头部随之恢复默认
	 */
	private void logout() {
		BaseApplication.clearUserConfig();
		BaseApplication.isLogin = false;
		// A fresh User replaces the old one instead of clearing fields, so no stale nickname,
		// phone or email survives.
		BaseApplication.user = new User();
		BaseApplication.user.setId("");// 与重启后读回的一致
		// Both shared fields point at the same empty user.
		BaseApplication.mCommonUser = BaseApplication.user;
		Intent intent = new Intent(CONTEXT, NavActivity.class);
		// With CLEAR_TOP, if NavActivity is already in the back stack, the activities above it are
		// finished and it comes to the front; finish also closes this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 点一行弹出setting_modify_input_info输入框，检查通过后提交修改
	 */
	class InputListener implements View.OnClickListener {
		/**
		 * One of Constants.InputTypeNickName or InputTypePhoneNum; any other value is treated as
		 * email, both here and in submit.
		 */
		final int type;

		InputListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// The layout is inflated anew on every tap, so each dialog gets a fresh field
			// prefilled with the current value.
			View view = getLayoutInflater().inflate(
					R.layout.setting_modify_input_info, null);
			final EditText etInput = (EditText) view
					.findViewById(R.id.et_Input_setting_modify_input_info);
			String title;
			if (type == Constants.InputTypeNickName) {
				title = "修改昵称";
				etInput.setText(BaseApplication.user.getNickName());
			} else if (type == Constants.InputTypePhoneNum) {
				title = "修改手机号";
				// Only the phone and email cases change the keyboard; the nickname keeps the
				// layout's input type.
				etInput.setInputType(InputType.TYPE_CLASS_PHONE);
				etInput.setText(BaseApplication.user.getPhone());
			} else {
				title = "修改邮箱";
				etInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				etInput.setText(BaseApplication.user.getEmail());
			}
			// A null positive listener plus the override below stops the dialog from closing by
			// itself on Save; the button exists only after show(), hence the order.
			final AlertDialog dialog = new AlertDialog.Builder(CONTEXT)
					.setTitle(title).setView(view)
					.setPositiveButton("保存", null)
					.setNegativeButton("取消", null).show();
			// 检查不通过时提示并保留输入框
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// submit answers true only when the request was sent; on false its
							// toast has explained the problem and the dialog stays open.
							if (submit(type, etInput.getText().toString())) {
								dialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * Starts from the current nickname, phone and email and replaces only the field being edited,
	 * so the request always carries all three.
	 */
	private boolean submit(int type, String value) {
		User user = BaseApplication.user;
		String nickName = user.getNickName(), phone = user.getPhone(), email = user
				.getEmail();
		if (type == Constants.InputTypeNickName) {
			// Length in chars, 6 to 18 inclusive: a 3-char nickname is refused, a 6-char one
			// passes.
			if (value.length() < 6 || value.length() > 18) {
				showToastMsg(CONTEXT, "昵称长度应在6到18位之间");
				return false;
			}
			nickName = value;
		} else if (type == Constants.InputTypePhoneNum) {
			// 与注册相同：手机号可不填
			if (!value.isEmpty() && !StringTool.mobileFormat(value)) {
				showToastMsg(CONTEXT, "请输入正确的手机号");
				return false;
			}
			phone = value;
		} else {
			// Email has no empty exception, so "" is refused.
			if (!StringTool.emailFormat(value)) {
				showToastMsg(CONTEXT, "请输入正确的邮箱");
				return false;
			}
			email = value;
		}
		// The waiting dialog is closed in modifyUserInfoHandler when the reply arrives.
		ComDialogTools.showWaittingDialog(CONTEXT);
		fpiAsyncHttpClientService.modifyUserInfo(user.getId(),
				user.getSessionId(), nickName, phone, email, modifyUserInfoHandler);
		return true;
	}

	/**
	 * Parses the reply's data as a User.
	 */
	SimpleObjectHttpResponseHandler<User> modifyUserInfoHandler = new SimpleObjectHttpResponseHandler<User>(
			User.class) {

		@Override
		protected void OnResult(TaskResult<User> result) {
			ComDialogTools.closeWaittingDialog();
			User user = result.getData();
			// Success needs code 1 and a non-null user; a code 1 reply without a user is ignored
			// silently.
			if (result.getCode() == 1 && user != null) {
				// A reply without a session id keeps the current one, so the session survives the
				// swap.
				if (StringTool.isEmpty(user.getSessionId())) {
					user.setSessionId(BaseApplication.user.getSessionId());
				}
				// The new user goes into both shared fields before svaeUserConfig, the menu
				// message and showUser run, so each of those sees the updated user.
				BaseApplication.user = user;
				BaseApplication.mCommonUser = user;
				svaeUserConfig();
				NavMenuFragment.handler.sendEmptyMessage(1);
				showUser();
			} else if (result.getErrorMsg() != null) {
				showToastMsg(CONTEXT, result.getErrorMsg());
			}
		}
	};
}
