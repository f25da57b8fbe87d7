/*
 * Caches whole objects by Java serialization, one object per named file under the app's private
 * files directory. save writes the object; read returns it and turns every failure, not only a
 * missing file, into FileNotFoundException. Callers therefore have a single "no cache" case. Save
 * errors are printed and not rethrown.
 */
package com.zenvobex.epma.product.zj.aqi.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import android.content.Context;

import com.zenvobex.epma.product.zj.aqi.bean.CityDataBean;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;

/**
 * 对象缓存：以对象流保存在应用私有目录（getFilesDir）中
 */
public class Serial {

	/**
	 * 读取城市列表，文件不存在（或无法读取）时抛出FileNotFoundException
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<CityInfoDto> readCityInfoList(Context context, String fileName)
			throws FileNotFoundException {
		// Only the ArrayList type is checked at runtime. A file holding another class throws
		// ClassCastException here, outside read, so it does not become FileNotFoundException.
		return (ArrayList<CityInfoDto>) read(context, fileName);
	}

	public static void saveCityInfoList(Context context, String fileName, ArrayList<CityInfoDto> list) {
		save(context, fileName, list);
	}

	/**
	 * 读取城市数据，文件不存在（或无法读取）时抛出FileNotFoundException
	 */
	public static CityDataBean readCityDataBean(Context context, String fileName)
			throws FileNotFoundException {
		return (CityDataBean) read(context, fileName);
	}

	public static void saveCityDataBean(Context context, String fileName, CityDataBean bean) {
		save(context, fileName, bean);
	}

	private static Object read(Context context, String fileName) throws FileNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(
				new FileInputStream(new File(context.getFilesDir(), fileName)))) {
			return in.readObject();
		} catch (FileNotFoundException e) {
			// Rethrown unchanged so the missing-file case keeps its own message.
			throw e;
		} catch (Exception e) {
			// 损坏或过时的缓存按没有缓存处理
			throw new FileNotFoundException(fileName + ": " + e);
		}
	}

	private static void save(Context context, String fileName, Object object) {
		// FileOutputStream truncates an existing file, so each save replaces the previous object.
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
