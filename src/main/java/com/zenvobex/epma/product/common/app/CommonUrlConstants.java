package com.zenvobex.epma.product.common.app;

/**
 * 服务器业务相对地址，由子类定义
 */
public class CommonUrlConstants {
}
