package com.zenvobex.epma.product.common.tools;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class DensityUtil {

	/**
	 * dp转px
	 */
	public static int dip2px(float dpValue) {
		float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
