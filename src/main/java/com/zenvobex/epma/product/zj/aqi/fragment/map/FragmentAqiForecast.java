/*
 * Shows a forecast image with its caption: the view is built once, one request is sent, and the
 * response handler fills the caption, loads the image URL and closes the wait dialog.
 */
package com.zenvobex.epma.product.zj.aqi.fragment.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.ComToastTools;
import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.bean.ForecastPublishImgDto;
import com.zenvobex.epma.product.zj.aqi.fragment.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FragmentAqiForecast extends BaseFragment {
	private View view;
	private ImageView ivForecast;
	private TextView tvForecast;
	private Context mContext;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is cached in a field, so the layout is inflated and data requested only on the
		// first onCreateView call.
		if (view == null) {
			initView(inflater, container);
			requestData();
		}
		return view;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mContext=getActivity();
		view = inflater.inflate(R.layout.frag_aqi_forecast, container, false);
		ivForecast = (ImageView) view.findViewById(R.id.iv_forecast);
		tvForecast=(TextView) view.findViewById(R.id.tv_forecast);
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk and decoded as RGB_565, which uses half the
		// memory of ARGB_8888 but has no alpha channel.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	private void requestData(){
		fpiAsyncHttpClientService.getForecastImg(getForecastImgHanlder);
	}
	/**
	 * The handler writes to tvForecast and ivForecast, which initView sets before requestData
	 * sends the request.
	 */
	SimpleObjectHttpResponseHandler<ForecastPublishImgDto> getForecastImgHanlder=new SimpleObjectHttpResponseHandler<ForecastPublishImgDto>(
			ForecastPublishImgDto.class) {
		@Override
		protected void OnResult(TaskResult<ForecastPublishImgDto> result) {
			try {
				// Only code 1 counts as success. Any other code shows a toast, and success with
				// null data changes nothing.
				if (result.getCode() == 1) {
					ForecastPublishImgDto forecastPublishImgDto=result.getData();
					if(forecastPublishImgDto!=null){
						// Empty text keeps the layout's current caption, but the image still
						// loads.
						if(!StringTool.isEmpty(forecastPublishImgDto.getText())){
							tvForecast.setText(forecastPublishImgDto.getText());
						}
						imageLoader.displayImage(forecastPublishImgDto.getUrl(),
								ivForecast, options);
					}
				}
				else {
					ComToastTools.ShowMsg(mContext, "当前没有获取到数据。", "s");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// This runs after success, failure or an exception, so the wait dialog closes
				// after every result.
				ComDialogTools.closeWaittingDialog();
			}

		}
	};
}
