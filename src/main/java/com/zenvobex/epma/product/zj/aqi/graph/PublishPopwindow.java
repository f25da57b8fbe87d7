/*
 * Shows itself at the bottom of the parent as soon as it is constructed, and each of its three
 * actions dismisses it. The context must be an Activity, because both the camera and album choices
 * start an activity for a result on it and cast it to Activity.
 */
package com.zenvobex.epma.product.zj.aqi.graph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.Constants;

import java.io.File;

/**
 * 选择头像的弹出菜单：拍照、从相册选择、取消。
 * 结果回到传入的Activity：拍照为Constants.TAKE_PHOTO（文件在Constants.PhotoPath），
 * 相册为Constants.SELECT_PHOTO（路径在Bimp.drr）
 */
public class PublishPopwindow extends PopupWindow {

	/**
	 * Must match a FileProvider authority declared for the app, or getUriForFile throws
	 * IllegalArgumentException.
	 */
	private static final String AUTHORITY = "com.zenvobex.epma.product.zj.aqi.fileprovider";

	public PublishPopwindow(final Context activity, View parent, boolean flag) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_popupwindows, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background drawable is set together with focusable and outside-touchable,
		// so a touch outside the popup closes it.
		setBackgroundDrawable(new ColorDrawable(0));
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						takePhoto(activity);
						dismiss();
					}
				});
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((Activity) activity).startActivityForResult(new Intent(
								activity, ImageGridActivity.class),
								Constants.SELECT_PHOTO);
						dismiss();
					}
				});
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	/**
	 * 在外部图片目录新建文件，交给相机写入
	 */
	private void takePhoto(Context activity) {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Named by the current milliseconds, so successive photos get different file names.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		// Stored before the camera starts, so the TAKE_PHOTO result handler can find the file the
		// camera was told to write.
		Constants.PhotoPath = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(activity, AUTHORITY, file));
		// Grants the camera app write access to the content URI, which it could not open
		// otherwise.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		((Activity) activity).startActivityForResult(intent, Constants.TAKE_PHOTO);
	}
}
