/*
 * Adapter for the side menu. Row i shows icons[i] and names[i], and the row at selectTag gets the
 * selected background. The row count comes from names, so icons needs at least as many entries.
 */
package com.zenvobex.epma.product.zj.aqi.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvobex.epma.product.zj.aqi.R;

/**
 * 侧滑菜单的条目：图标和名称，选中的一行带选中背景
 */
public class NavMenuDataAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Integer[] icons;
	private String[] names;
	/**
	 * -1 means no row is selected. setSelectTag does not redraw, so the new value shows only when
	 * getView runs again.
	 */
	private int selectTag = -1;

	public NavMenuDataAdapter(Context context, Integer[] icons, String[] names) {
		this.inflater = LayoutInflater.from(context);
		this.icons = icons;
		this.names = names;
	}

	/**
	 * 标记选中的一行
	 */
	public void setSelectTag(int position) {
		selectTag = position;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nav_menu_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.nav_menu_item_icon))
				.setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.nav_menu_item_name))
				.setText(names[position]);
		if (position == selectTag) {
			convertView.setBackgroundResource(R.drawable.nav_menu_selected);
		} else {
			// Passing 0 clears the background, which a recycled row needs if it was drawn as
			// selected.
			convertView.setBackgroundResource(0);
		}
		return convertView;
	}
}
