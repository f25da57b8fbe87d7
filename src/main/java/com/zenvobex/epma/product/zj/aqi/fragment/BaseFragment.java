/*
 * Base for the app's fragments. Each fragment gets its own HTTP service object when constructed,
 * and the context is stored on attach. It also has helpers to start an activity without a
 * transition animation and to show a short toast.
 */
package com.zenvobex.epma.product.zj.aqi.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.zenvobex.epma.product.zj.aqi.http.FpiAsyncHttpClientService;

/**
 * 所有Fragment的父类。服务在构造时即可用，因为有的Fragment只调用onCreateView而从不attach
 */
public class BaseFragment extends Fragment {

	protected FpiAsyncHttpClientService fpiAsyncHttpClientService = new FpiAsyncHttpClientService();
	/**
	 * Set in onAttach. Subclasses that are never attached set it themselves.
	 */
	protected Context CONTEXT;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		CONTEXT = context;
	}

	public FpiAsyncHttpClientService getFpiAsyncHttpClientService() {
		return fpiAsyncHttpClientService;
	}

	public void gotoActitivityWithoutAnimation(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
		// Passing 0, 0 turns off both the enter and exit animations. The call must follow
		// startActivity.
		getActivity().overridePendingTransition(0, 0);
	}

	public void showToastMsg(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
