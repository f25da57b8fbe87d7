/*
 * Shows the About screen. It titles the inherited bar and hides its right and share buttons. It
 * then binds the rows and shows the installed versionName. Its feedback, QR and release-notes rows
 * each open their own screen.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;

public class SettingAbout extends BaseActivity {
	
	private Context CONTEXT = this;
	private RelativeLayout updateLayout,feedback,qr,notes;
	private TextView version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		tvTitle.setText("关于");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);
		
		// initView must come first because setListener attaches to the rows it binds.
		initView();
		setListener();
	}
	private void setListener(){
		
		feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// CONTEXT is this activity, so each row opens its screen on top of this one.
				Intent intent = new Intent(CONTEXT, SettingFeedback.class);
				CONTEXT.startActivity(intent);
			}
		});
		qr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CONTEXT, SettingQR.class);
				CONTEXT.startActivity(intent);
			}
		});
		//发布说明
		notes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CONTEXT, ReleaseNotesActivity.class);
				CONTEXT.startActivity(intent);
			}
		});
	}
	
	private void initView(){
		updateLayout = (RelativeLayout) findViewById(R.id.layout_updaate_setting_about);
		feedback = (RelativeLayout) findViewById(R.id.layout_feedback_setting_about);
		qr = (RelativeLayout) findViewById(R.id.layout_qr_setting_about);
		version = (TextView) findViewById(R.id.tv_version_setting_about);
		//发布说明
		notes = (RelativeLayout) findViewById(R.id.layout_release_notes);
		
		try {
			// Looks up this app's own package; flag 0 requests no extra package details.
			String pkName = this.getPackageName();
			String versionName = this.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			// When versionName is null or empty, the version view keeps whatever text the layout
			// gives it.
			if (!StringTool.isEmpty(versionName)) {
				version.setText(versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The error is only logged, and the version view keeps its layout text.
			e.printStackTrace();
		}
	}

}
