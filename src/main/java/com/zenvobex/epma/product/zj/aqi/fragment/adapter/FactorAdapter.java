/*
 * Shows a list of ModelFactor rows, each with a name, a value and a horizontal bar. The bar's
 * filled share is the factor's AQI out of 500, and it is colored by AQI level. getView reuses rows
 * through a ViewHolder tag and setView fills them, with getWeight turning the AQI text into the
 * bar's fraction.
 */
package com.zenvobex.epma.product.zj.aqi.fragment.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.bean.ModelFactor;
import com.zenvobex.epma.product.zj.aqi.util.UtilAqi;
import com.zenvobex.epma.product.zj.aqi.util.ViewUtil;
import com.zenvobex.epma.product.zj.aqi.widget.UnitTextView;

import java.util.List;

public class FactorAdapter extends BaseAdapter {

    private List<ModelFactor> listData;

    public FactorAdapter(List<ModelFactor> mList) {
        listData = mList;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            // Inflated with a null root. The holder looks up the child views once, in its
            // constructor.
            convertView = View.inflate(parent.getContext(), R.layout.item_factor, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        setView(listData.get(position), mHolder, position);
        return convertView;
    }


    private void setView(ModelFactor model, ViewHolder mViewHolder, int position) {
        ViewUtil.setText(mViewHolder.tvName, model.getName());
        ViewUtil.setText(mViewHolder.tvValue, model.getValue());
        // The two bar views split the row by weight, and both have zero width. An AQI of 150 gives
        // weights 0.3 and 0.7, so the colored part takes 30% of the row.
        float weightValue = getWeight(model);
        float weightTemp = 1 - weightValue;
        mViewHolder.viewPercentValue.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weightValue));
        mViewHolder.viewPercentTemp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weightTemp));
        // The fill color is looked up from the same AQI text that sets the bar's length.
        mViewHolder.viewPercentValue.setBackgroundResource(UtilAqi.getAqiColorRes(model.getAqi()));

    }

    /**
     * Returns 0 for an empty or unparsable AQI, since the parse exception is caught and printed.
     * Otherwise it clamps the value to 0–500 before dividing, so 650 gives 1.0 and -5 gives 0.
     */
    private float getWeight(ModelFactor model) {
        if (!TextUtils.isEmpty(model.getAqi())) {
            try {
                int aqi = Integer.valueOf(model.getAqi());
                if (aqi > 500) {
                    aqi = 500;
                }
                if (aqi < 0) {
                    aqi = 0;
                }
                return aqi / 500f;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    private static class ViewHolder {
        public View rootView;
        public UnitTextView tvName;
        public TextView tvValue;
        public View viewPercentValue, viewPercentTemp;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvName = (UnitTextView) rootView.findViewById(R.id.tv_name);
            this.tvValue = (TextView) rootView.findViewById(R.id.tv_value);
            this.viewPercentValue = rootView.findViewById(R.id.view_percent_value);
            this.viewPercentTemp = rootView.findViewById(R.id.view_percent_temp);
        }

    }

}
