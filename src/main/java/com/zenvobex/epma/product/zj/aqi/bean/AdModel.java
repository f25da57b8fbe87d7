package com.zenvobex.epma.product.zj.aqi.bean;

/**
 * 广告信息
 */
public class AdModel {
}
