/*
 * Ad slot fragment with no content; updateView has nothing to refresh.
 */
package com.zenvobex.epma.product.zj.aqi.fragment;

/**
 * 详情页的广告位。没有广告数据，不显示任何内容
 */
public class AdFragment extends BaseFragment {

	public void updateView() {
	}
}
