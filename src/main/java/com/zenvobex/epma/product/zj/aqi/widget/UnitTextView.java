/*
 * Rewraps all text passed to setText. Each digit and decimal point is shrunk to 60% of the text
 * size, while other characters such as unit letters keep full size. Null text becomes an empty
 * string.
 */
package com.zenvobex.epma.product.zj.aqi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 默认的字体会导致单位的字体不协调，这个控件用于将运行时的单位缩小
 */

public class UnitTextView extends TextView {
    public UnitTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        String s = "0123456789.";
        if (text == null)
            text = "";
        SpannableStringBuilder mBuilder = new SpannableStringBuilder();

        for (int i =0; i<text.length();i++){
            CharSequence sub = text.subSequence(i,i+1);
            // Characters are appended one at a time in order, so builder position i matches text
            // index i and the span covers exactly that character.
            if (s.contains(sub))
                mBuilder.append(sub).setSpan(new RelativeSizeSpan(0.6f),i,i+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            else mBuilder.append(sub);
        }
        super.setText(mBuilder, type);
    }
}
