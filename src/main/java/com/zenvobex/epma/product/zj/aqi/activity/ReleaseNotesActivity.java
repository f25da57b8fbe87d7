/*
 * Shows a fixed release-notes screen on the act_about_knowledge layout, titled 发布说明, with only the
 * back arrow left visible on the inherited title bar.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.os.Bundle;
import android.view.View;

import com.zenvobex.epma.product.zj.aqi.R;

/**
 * 发布说明
 */

public class ReleaseNotesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_knowledge);
        tvTitle.setText("发布说明");
        btnLeft.setBackgroundResource(R.drawable.arrow_left);
        btnRight.setVisibility(View.INVISIBLE);
        btnShare.setVisibility(View.INVISIBLE);
    }
}
