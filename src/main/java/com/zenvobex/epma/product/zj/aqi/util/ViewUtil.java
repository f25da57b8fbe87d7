/*
 * Puts a string into a TextView or an EditText and does nothing when the view is null. A null or
 * empty value is written as an empty string, so the caller never has to check the value first.
 */
package com.zenvobex.epma.product.zj.aqi.util;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 控件工具类
 */
public class ViewUtil {
    /**
     * 控件显示值
     *
     * @param view   TextView
     * @param strVal 值
     */
    public static void setText(TextView view, String strVal) {
        if (view != null) {
            // TextUtils.isEmpty is true for both null and "", so null never reaches setText.
            if (TextUtils.isEmpty(strVal)) {
                view.setText("");
            } else {
                view.setText(strVal);
            }
        }
    }

    /**
     * 控件显示值
     *
     * @param view   EditText
     * @param strVal 值
     */
    public static void setEdit(EditText view, String strVal) {
        if (view != null) {
            if (TextUtils.isEmpty(strVal)) {
                view.setText("");
            } else {
                view.setText(strVal);
            }
        }
    }
}
