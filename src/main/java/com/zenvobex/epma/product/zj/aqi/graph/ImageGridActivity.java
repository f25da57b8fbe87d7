/*
 * Shows every image the MediaStore lists on external storage, newest first, in a grid. Tapping one
 * replaces Bimp.drr with that single path, sets RESULT_OK and finishes. The caller then reads the
 * choice from Bimp.drr when its result arrives. Paths are read once in onCreate, and thumbnails
 * load through Universal Image Loader.
 */
package com.zenvobex.epma.product.zj.aqi.graph;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出设备上的图片，点选一张后把路径放进Bimp.drr并返回
 */
public class ImageGridActivity extends BaseActivity {

	List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portrait_image_gridview);
		tvTitle.setText("相册");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);

		// Only the DATA column is requested, so column 0 of each row is the file path.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}

		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cleared first so exactly one path is handed back.
				Bimp.drr.clear();
				Bimp.drr.add(paths.get(position));
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.portrait_item_image_grid, parent, false);
			}
			ImageLoader.getInstance().displayImage("file://" + paths.get(position),
					(ImageView) convertView.findViewById(R.id.image));
			return convertView;
		}
	}
}
