/*
 * Checks whether a path names an existing file; a null or empty path gives false.
 */
package com.zenvobex.epma.product.zj.aqi.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 路径上的文件是否存在
	 */
	public static boolean isFileExistForPath(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}
}
