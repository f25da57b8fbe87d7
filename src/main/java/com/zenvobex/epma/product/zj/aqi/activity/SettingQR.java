/*
 * Static page showing the app's download QR code; only the back arrow stays on the bar.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.os.Bundle;
import android.view.View;

import com.zenvobex.epma.product.zj.aqi.R;

/**
 * 应用下载二维码
 */
public class SettingQR extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_qr);
		tvTitle.setText("二维码下载");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		// The right and share buttons are INVISIBLE, not GONE, so they keep their space on the
		// bar.
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);
	}
}
