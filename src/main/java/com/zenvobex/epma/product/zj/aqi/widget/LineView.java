/*
 * Draws a line chart of integer values over index positions. setLineViewData copies the caller's
 * points into index/value pairs, builds the X labels, finds the maximum and stores the label step
 * and flag, then requests a redraw. onDraw creates a paint and calls initValue, which rounds the
 * maximum up to a multiple of 5 and derives the row height from the view height. It then draws six
 * horizontal grid lines with Y labels, the X labels under the baseline, and the polyline with
 * ring-shaped point markers. Nothing is drawn until a non-empty data set has set mHeight to 1.
 */
package com.zenvobex.epma.product.zj.aqi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.bean.ModelValue;

import java.util.ArrayList;

/**
 * 折线图
 */
public class LineView extends View {

    /**
     * Pixel height of one of the five grid rows, recomputed on every draw; for example a view
     * height of 600 gives 600/5-30 = 90.
     */
    private int grade;

    /**
     * Each point's time is its index as a string and its value is the integer-truncated value as a
     * string, both built by setLineViewData.
     */
    private ArrayList<ModelValue> linedata;
    /**
     * X label step: between the first and last labels, only indices that are multiples of this
     * value are drawn.
     */
    private int mSecNum;

    /**
     * 画笔
     */
    private Paint paint;
    /**
     * 数字的文字大小
     */
    private int textSize;

    private int mAverageX;
    private int mAverageY;

    /**
     * 设置绘图的最大值
     */
    private int mMaxX = 0;
    /*
     * mNum为该单位康基坐标系每格的值，高度的单位
     */
    private int mNum = 0;

    /**
     * Largest truncated value of the last data set, forced to 1 when all values are 0, then copied
     * into mMaxX.
     */
    int maxNum = 0;

    /**
     * 横坐标显示的数字
     */
    private String[] strs;

    /**
     * 0 draws every point; 1 hides zero-valued points and any segment that touches one.
     * setLineViewData turns any other flag into 0.
     */
    int mFlag = 0;

    /**
     * 大于0时表示已设置数据，可以绘制
     */
    private int mHeight;

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineViewAttr);

        // 将手机屏幕的分辨率与指定textSize相乘后的结果作为textSize。
        // 参数2：指定的textSize
        // 1、px = dp*(dpi/160)
        float densityText = this.getResources().getDisplayMetrics().scaledDensity;

        // Reads the text_size attribute of LineViewAttr. When it is absent, the default is 12 scaled
        // pixels, e.g. 36px at scaledDensity 3.
        textSize = a.getDimensionPixelSize(R.styleable.LineViewAttr_text_size, (int) (12 * densityText));
        a.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint();
        paint.setAntiAlias(true);// 画笔为抗锯齿
        paint.setColor(getResources().getColor(R.color.c_75));// 设置画笔颜色
        paint.setTextSize(textSize);// 画笔字体大小
        paint.setTextAlign(Paint.Align.CENTER);
        // Must run before any coordinate is computed, because mNum and grade feed every Y position
        // and grade depends on the current height.
        initValue();

        if (mHeight > 0) {
            // 第一个for循环是控制画第几行的数据
            /*
             * 画纵坐标数字和横线，最后一行画横坐标文字
             */
            for (int i = 5; i >= 0; --i) {
                // Row i sits at y = grade*(5-i)+30, so i=5 is the top line labeled 5*mNum and i=0
                // is the baseline labeled 0. With mMaxX 50 and grade 90, the labels run 50, 40, …
                // 0 at y 30, 120, … 480, each text baseline 5px below its line.
                canvas.drawText(String.valueOf(mNum * i), 40, grade * (5 - i) + 35, paint);
                canvas.drawLine(60, grade * (5 - i) + 30, getWidth() - 30, grade * (5 - i) + 30, paint);
                if (i == 0) {
                    // Only the baseline row carries X labels. An empty label array skips them,
                    // which is the state after the chart is cleared.
                    if (strs.length == 0)
                        continue;
                    // Label spacing across the width minus 120px of margins. For example, a width
                    // of 1080 with 25 labels gives 40px. A single label takes the whole width.
                    int mLength = (getWidth() - 120) / Math.max(strs.length - 1, 1);
                    mAverageX = (getWidth() - 120) / Math.max(strs.length - 1, 1);
                    for (int j = 0; j < strs.length; j++) {
                        if (j == 0)
                            canvas.drawText(strs[j], 90, grade * (5 - i) + 60, paint);
                        else if (j % mSecNum == 0 && j != strs.length - 1) {
                            if (strs.length - 1 - j < 3)
                                continue;
                            canvas.drawText(strs[j], mLength * j + 90, grade * (5 - i) + 60, paint);
                        }
                        // The last label is drawn 20px left of its point's x position, while the
                        // first is drawn exactly at its point (x = 90).
                        if (j == strs.length-1) {
                            canvas.drawText(strs[j], mLength * j + 70, grade * (5 - i) + 60, paint);
                        }
                    }
                }
            }

//            画折线图
            paint.setColor(Color.parseColor("#00bbe4"));
            paint.setStrokeWidth(2.5f);
            if (linedata != null) {
                // Each iteration draws points i and i+1 and the segment between them, so inner
                // points are drawn twice. With a single point the condition is never true and no
                // line or marker appears.
                for (int i = 0; i < linedata.size(); i++) {
                    if (i < linedata.size() - 1) {
                        // Time holds the point index, so xRate = index/(n-1). For yRate, a value of 30
                        // with mMaxX 50 gives 0.6, so y = 0.4*grade*5+30.
                        Double yRate = (Double.parseDouble(linedata.get(i).getValue())) / (mMaxX * 1.0);
                        // xRate = index/(n-1), so the first point lands at x = 90 and the last at
                        // getWidth()-30, matching the label positions.
                        Double xRate = Double.parseDouble(linedata.get(i).getTime()) / ((strs.length - 1) * 1.0);
                        if (mFlag == 0) {
                            // The 5px blue circle drawn first is later covered by a 3px white
                            // circle, which leaves a 2px blue ring as the marker.
                            canvas.drawCircle((float) (xRate * (getWidth() - 120) + 90), (float) ((1 - yRate) * (grade * 5) + 30), 5, paint);

                        } else if (mFlag == 1 && yRate != 0) {
                            canvas.drawCircle((float) (xRate * (getWidth() - 120) + 90), (float) ((1 - yRate) * (grade * 5) + 30), 5, paint);

                        }
                        Double nextYRate = Double.parseDouble(linedata.get(i + 1).getValue()) / (mMaxX * 1.0);
                        Double nextXRate = Double.parseDouble(linedata.get(i + 1).getTime()) / ((strs.length - 1) * 1.0);
                        if (mFlag == 0) {
                            canvas.drawCircle((float) (nextXRate * (getWidth() - 120) + 90), (float) ((1 - nextYRate) * (grade * 5) + 30), 5, paint);

                        } else if (mFlag == 1 && nextYRate != 0) {
                            canvas.drawCircle((float) (nextXRate * (getWidth() - 120) + 90), (float) ((1 - nextYRate) * (grade * 5) + 30), 5, paint);

                        }
                        if (mFlag == 0)
                            canvas.drawLine((float) (xRate * (getWidth() - 120) + 90), (float) ((1 - yRate) * (grade * 5) + 30), (float) (nextXRate * (getWidth() - 120) + 90), (float) ((1 - nextYRate) * (grade * 5) + 30), paint);
                        else if (mFlag == 1 && nextYRate != 0 && yRate != 0) {
                            canvas.drawLine((float) (xRate * (getWidth() - 120) + 90), (float) ((1 - yRate) * (grade * 5) + 30), (float) (nextXRate * (getWidth() - 120) + 90), (float) ((1 - nextYRate) * (grade * 5) + 30), paint);

                        }
                        // The white fill is drawn after the segment so the line does not cross the
                        // marker centres. The blue color is restored at the end of the iteration
                        // for the next segment.
                        paint.setColor(Color.WHITE);
                        if (mFlag == 0) {
                            canvas.drawCircle((float) (xRate * (getWidth() - 120) + 90), (float) ((1 - yRate) * (grade * 5) + 30), 3, paint);
                        } else if (mFlag == 1 && yRate != 0) {
                            canvas.drawCircle((float) (xRate * (getWidth() - 120) + 90), (float) ((1 - yRate) * (grade * 5) + 30), 3, paint);

                        }
                        if (mFlag == 0) {
                            canvas.drawCircle((float) (nextXRate * (getWidth() - 120) + 90), (float) ((1 - nextYRate) * (grade * 5) + 30), 3, paint);
                        } else if (mFlag == 1 && nextYRate != 0) {
                            canvas.drawCircle((float) (nextXRate * (getWidth() - 120) + 90), (float) ((1 - nextYRate) * (grade * 5) + 30), 3, paint);
                        }
                        paint.setColor(Color.parseColor("#00bbe4"));
                    }
                }
            }
        }
    }

    /**
     * An empty list clears the line and its labels. Null values plot as 0, and empty strings are
     * written back as "0" into the caller's list. Values are truncated to int.
     */
    public void setLineViewData(int mSecNum, ArrayList<ModelValue> pointData, int flag) {
        ArrayList<ModelValue> mLineViewData = new ArrayList<>();
        // A null value is recorded as "0" only in the copy. The maximum uses the truncated value,
        // so 47.8 counts as 47.
        if (pointData.size() != 0) {
            mLineViewData.clear();
            maxNum = 0;
            String[] str = new String[pointData.size()];
            for (int j = 0; j < pointData.size(); j++) {
                if (pointData.get(j).getValue() != null) {
                    if (StringTool.isEmpty(pointData.get(j).getValue())) {
                        pointData.get(j).setValue("0");
                    }
                    if ((int) (Double.parseDouble(pointData.get(j).getValue())) >= maxNum) {
                        maxNum = (int) (Double.parseDouble(pointData.get(j).getValue()));
                    }
                    // Value "12.9" becomes point ("j", "12"); the original time is kept only for
                    // the label.
                    ModelValue atom = new ModelValue("" + j, "" + (int) (Double.parseDouble(pointData.get(j).getValue())));
                    mLineViewData.add(atom);

                } else {
                    ModelValue atom = new ModelValue("" + j, "0");
                    mLineViewData.add(atom);
                }
                // When the time contains a space, the label is the integer after the first space,
                // so a leading zero is dropped: "x 08" becomes "8".
                if (pointData.get(j).getTime().split(" ").length > 1) {
                    str[j] = "" + Integer.parseInt(pointData.get(j).getTime().split(" ")[1]);
                } else {
                    str[j] = pointData.get(j).getTime();
                }
            }
            // Without this, all-zero data would leave mMaxX at 0 and every yRate would divide by
            // zero. Instead, 1 is rounded up to 5, giving Y labels 0 to 5.
            if (maxNum == 0)
                maxNum = 1;
            this.linedata = mLineViewData;
            this.mSecNum = mSecNum;
            invalidate();
            // The empty branch never resets this value. A chart that once had data therefore still
            // draws its grid after clearing, just without labels or a line.
            this.mHeight = 1;
            this.mMaxX = maxNum;
            this.strs = str;
            mFlag = flag > 1 ? 0 : (flag < 0 ? 0 : flag);
            invalidate();

        } else {
            this.linedata = null;
            this.strs = new String[0];
            invalidate();
        }

    }

    /**
     * 需要求出最大的值，然后总是取出给定的5个值得等分格式
     * 另外 还需要让Y轴的值总是给定一个值得倍数
     * 初始化需要的数据
     */
    private void initValue() {
        // 取样，获取5的倍数
        while (mMaxX % 5 != 0) {
            // Rounds the stored maximum up to a multiple of 5; for example 47 becomes 50, so mNum
            // is 10. The rounded value is kept, so later draws do not change it.
            mMaxX += 1;
        }

        // 通过取样获得高度为单位的刻度
        mNum = mMaxX / 5;

        // 通过控件高度获得每个刻度在坐标系表现为grade格高度。
        grade = ((getHeight()) / 5) - 30;
    }

}
