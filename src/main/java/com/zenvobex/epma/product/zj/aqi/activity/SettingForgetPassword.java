/*
 * Password recovery screen: the submit button checks the username length, then shows a waiting
 * dialog and asks the server to mail a reset. findPasswordHandler closes the dialog and toasts
 * either the data returned on success or the server's error message.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.zj.aqi.R;

/**
 * 找回密码：服务器把重置邮件发到用户注册的邮箱，并回答发往的地址
 */
public class SettingForgetPassword extends BaseActivity {

	Context CONTEXT = this;
	EditText etUsername;
	Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_forget_password);
		tvTitle.setText("找回密码");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);

		etUsername = (EditText) findViewById(R.id.et_username_setting_forget_password);
		btnSubmit = (Button) findViewById(R.id.btn_submit_setting_forget_password);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Length counts chars: "abcde" (5) is refused with a toast and "abcdef" (6) is
				// sent.
				String strUsername = etUsername.getText().toString();
				// 与登录相同：用户名6到18位
				if (strUsername.length() < 6 || strUsername.length() > 18) {
					showToastMsg(CONTEXT, "请输入正确的用户名");
				} else {
					// Closed again in findPasswordHandler once the reply arrives.
					ComDialogTools.showWaittingDialog(CONTEXT);
					fpiAsyncHttpClientService.findPasswordBySendMail(strUsername,
							findPasswordHandler);
				}
			}
		});
	}

	SimpleObjectHttpResponseHandler<String> findPasswordHandler = new SimpleObjectHttpResponseHandler<String>(
			String.class) {

		@Override
		protected void OnResult(TaskResult<String> result) {
			ComDialogTools.closeWaittingDialog();
			// Code 1 shows the reply data, any other code the error message; when the chosen text
			// is null nothing is shown and the screen stays open.
			String msg = result.getCode() == 1 ? result.getData() : result
					.getErrorMsg();
			if (msg != null) {
				showToastMsg(CONTEXT, msg);
			}
		}
	};
}
