package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.bean.User;
import com.zenvobex.epma.product.zj.aqi.http.FpiAsyncHttpClientService;

/**
 * 所有界面的父类：界面放在应用自己的标题栏（actionbar_layout）之下
 */
public class BaseActivity extends FragmentActivity {

	protected TextView tvTitle;
	protected View btnLeft, btnRight, btnShare;
	protected FpiAsyncHttpClientService fpiAsyncHttpClientService;
	private View layoutNormal, layoutRank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fpiAsyncHttpClientService = new FpiAsyncHttpClientService();
	}

	/**
	 * The screen goes under the title bar. The left button goes back until a screen sets its own
	 * listener.
	 */
	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		getLayoutInflater().inflate(R.layout.actionbar_layout, root, true);
		getLayoutInflater().inflate(layoutResID, root, true);
		super.setContentView(root);
		tvTitle = (TextView) findViewById(R.id.tv_title_actionbar);
		btnLeft = findViewById(R.id.btn_actionbar_left);
		btnRight = findViewById(R.id.btn_actionbar_right);
		btnShare = findViewById(R.id.btn_actionbar_share);
		layoutNormal = findViewById(R.id.layout_noraml_action_bar);
		layoutRank = findViewById(R.id.layout_rank_action_bar);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 0 shows the normal title bar, any other value the ranking one.
	 */
	public void setLayoutVisiblity(int type) {
		layoutNormal.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		layoutRank.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
	}

	public void gotoActivity(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	public void gotoActivityAndFinsh(Context context, Class<?> cls) {
		gotoActivity(context, cls);
		finish();
	}

	public void showToastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToastMsg(String msg) {
		showToastMsg(this, msg);
	}

	/**
	 * Keeps the logged-in user (BaseApplication.user) in the config, under the keys
	 * BaseApplication reads back and clearUserConfig clears.
	 */
	public void svaeUserConfig() {
		User user = BaseApplication.user;
		BaseApplication.getApplication().getCurrentConfig().setString("userid", user.getId());
		BaseApplication.getApplication().getCurrentConfig().setString("username", user.getUserName());
		BaseApplication.getApplication().getCurrentConfig().setString("nickname", user.getNickName());
		BaseApplication.getApplication().getCurrentConfig().setString("phone", user.getPhone());
		BaseApplication.getApplication().getCurrentConfig().setString("email", user.getEmail());
		BaseApplication.getApplication().getCurrentConfig().setString("iconId", user.getIconId());
		BaseApplication.getApplication().getCurrentConfig().setString("sessionId", user.getSessionId());
	}
}
