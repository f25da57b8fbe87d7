/*
 * Maps an AQI value given as a string to Android resource ids for a text color, a detail
 * background and a forecast level icon. The bands are up to 50, 51–100, 101–150, 151–200, 201–300
 * and above 300. Each method parses with Integer.valueOf. When parsing throws, it prints the stack
 * trace and returns its default resource.
 */
package com.zenvobex.epma.product.zj.aqi.util;

import com.zenvobex.epma.product.zj.aqi.R;

/**
 * AQI工具类
 */
public class UtilAqi {
    /**
     * Zero, negative or unparsable input keeps quality_color_0; for example "75" falls in the
     * second band and gives quality_color_2. Decimal strings such as "75.5" fail Integer.valueOf
     * and also get the default.
     */
    public static int getAqiColorRes(String strAqi) {
        int iColor = R.color.quality_color_0;
        try {
            int aqi = Integer.valueOf(strAqi);
            if (aqi > 0) {
                if (aqi <= 50) {
                    iColor = R.color.quality_color_1;
                } else if (aqi <= 100) {
                    iColor = R.color.quality_color_2;
                } else if (aqi <= 150) {
                    iColor = R.color.quality_color_3;
                } else if (aqi <= 200) {
                    iColor = R.color.quality_color_4;
                } else if (aqi <= 300) {
                    iColor = R.color.quality_color_5;
                } else {
                    iColor = R.color.quality_color_6;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return iColor;
    }

    public static int getAqiBgRes(String strAqi) {
        int iResId = R.drawable.aqidetail_background_1;
        try {
            int aqi = Integer.valueOf(strAqi);
            // Values up to 50, including zero and negatives, and unparsable strings all keep
            // background_1, so this method has no separate no-data case.
            if (aqi > 50) {
                if (aqi <= 100) {
                    iResId = R.drawable.aqidetail_background_2;
                } else if (aqi <= 150) {
                    iResId = R.drawable.aqidetail_background_3;
                } else if (aqi <= 200) {
                    iResId = R.drawable.aqidetail_background_4;
                } else if (aqi <= 300) {
                    iResId = R.drawable.aqidetail_background_5;
                } else {
                    iResId = R.drawable.aqidetail_background_6;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return iResId;
    }

    public static int getAqiLevelRes(String strAqi) {
        int iResId = R.drawable.aqidetail_forcast_aqi_level_0;
        try {
            int aqi = Integer.valueOf(strAqi);
            // There is no lower bound here, so 0 and negative values get level_1. level_0 is
            // returned only when parsing throws, for example on null or non-numeric text.
            if (aqi <= 50) {
                iResId = R.drawable.aqidetail_forcast_aqi_level_1;
            } else if (aqi <= 100) {
                iResId = R.drawable.aqidetail_forcast_aqi_level_2;
            } else if (aqi <= 150) {
                iResId = R.drawable.aqidetail_forcast_aqi_level_3;
            } else if (aqi <= 200) {
                iResId = R.drawable.aqidetail_forcast_aqi_level_4;
            } else if (aqi <= 300) {
                iResId = R.drawable.aqidetail_forcast_aqi_level_5;
            } else {
                iResId = R.drawable.aqidetail_forcast_aqi_level_6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iResId;
    }
}
