package com.zenvobex.epma.product.common.tools;

import android.app.Dialog;
import android.content.Context;

import com.zenvobex.epma.product.zj.aqi.R;

/**
 * 等待对话框
 */
public class ComDialogTools {

	private static Dialog waittingDialog;

	/**
	 * 显示等待对话框（已显示的先关闭）
	 */
	public static void showWaittingDialog(Context context) {
		closeWaittingDialog();
		try {
			waittingDialog = new Dialog(context, R.style.waitting_dialog);
			waittingDialog.setContentView(R.layout.com_waitting_dialog);
			waittingDialog.setCanceledOnTouchOutside(false);
			waittingDialog.show();
		} catch (Exception e) {
			waittingDialog = null;
		}
	}

	/**
	 * 关闭等待对话框，没有显示时不做任何事
	 */
	public static void closeWaittingDialog() {
		if (waittingDialog != null) {
			try {
				waittingDialog.dismiss();
			} catch (Exception e) {
				// 窗口已随页面销毁
			}
			waittingDialog = null;
		}
	}
}
