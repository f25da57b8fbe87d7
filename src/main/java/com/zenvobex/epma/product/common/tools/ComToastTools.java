package com.zenvobex.epma.product.common.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ComToastTools {

	/**
	 * 显示提示，duration为"s"时短显示，否则长显示
	 */
	public static void ShowMsg(Context context, String msg, String duration) {
		Toast.makeText(context, msg,
				"s".equals(duration) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)
				.show();
	}
}
