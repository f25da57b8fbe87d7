/*
 * Static fields shared between screens: the picked image paths and their bitmaps.
 */
package com.zenvobex.epma.product.zj.aqi.graph;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;

/**
 * 图片选择的共享状态：已选图片路径及其位图
 */
public class Bimp {

	public static int max = 0;
	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
}
