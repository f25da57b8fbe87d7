/*
 * Feedback screen: the right bar button reads the text box, refuses empty input with a toast,
 * otherwise shows a waiting dialog and sends the text with the logged-in user's id.
 * addFeedBackHandler closes that dialog when the reply arrives, then finishes the screen on
 * success or toasts the server's error message.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;

/**
 * 意见反馈：标题栏右侧按钮发送，成功后致谢并关闭
 */
public class SettingFeedback extends BaseActivity {

	/**
	 * Activity kept as a Context so the anonymous listener and handler can pass it to toasts and
	 * dialogs.
	 */
	Context CONTEXT = this;
	EditText etFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback);
		tvTitle.setText("意见反馈");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setBackgroundResource(R.drawable.feedback_send);
		((TextView) btnRight).setText("发送");
		btnRight.setVisibility(View.VISIBLE);
		btnShare.setVisibility(View.INVISIBLE);

		etFeedback = (EditText) findViewById(R.id.et_feedback_setting_feedback);
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = etFeedback.getText().toString();
				// Emptiness is judged by StringTool.isEmpty; on rejection no request is sent and
				// no dialog opens.
				if (StringTool.isEmpty(content)) {
					showToastMsg(CONTEXT, "请输入反馈内容");
					return;
				}
				// The dialog opened here is closed only in addFeedBackHandler, so every request
				// must end in OnResult.
				ComDialogTools.showWaittingDialog(CONTEXT);
				fpiAsyncHttpClientService.addFeedBack(
						BaseApplication.user.getId(), content, addFeedBackHandler);
			}
		});
	}

	/**
	 * Parses the reply's data as String; only the code and error message are used.
	 */
	SimpleObjectHttpResponseHandler<String> addFeedBackHandler = new SimpleObjectHttpResponseHandler<String>(
			String.class) {

		@Override
		protected void OnResult(TaskResult<String> result) {
			ComDialogTools.closeWaittingDialog();
			// Code 1 counts as success; any other code with a null error message closes the dialog
			// silently and keeps the screen open for a retry.
			if (result.getCode() == 1) {
				showToastMsg(CONTEXT, "感谢您的反馈");
				finish();
			} else if (result.getErrorMsg() != null) {
				showToastMsg(CONTEXT, result.getErrorMsg());
			}
		}
	};
}
