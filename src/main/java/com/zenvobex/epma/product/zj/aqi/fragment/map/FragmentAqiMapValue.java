/*
 * Plays a timed series of AQI or PM2.5 distribution images in one ImageView, driven by a SeekBar
 * whose progress is the frame index. Choosing a type stops playback and asks the HTTP service for
 * that type's image URLs and time labels. The response handler shows the frame at currentIndex and
 * starts a java.util.Timer that moves the SeekBar on every three seconds. Progress changes from
 * the timer or the user reach onProgressChanged, which copies the value to currentIndex and loads
 * that frame. The play button switches between pausing, which keeps the index, and restarting the
 * timer.
 */
package com.zenvobex.epma.product.zj.aqi.fragment.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.bean.SpatialDestributionDto;
import com.zenvobex.epma.product.zj.aqi.fragment.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @comment:aqi
 */
public class FragmentAqiMapValue extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    /** 界面 */
    private View view;
    static BitmapDescriptor icon_geo;
    ImageView image_pm25_gis;

    LatLng latLngCurrent;
    MapStatusUpdate msuCurrent;
    OverlayOptions overlayOptionsCurrent;
    Bitmap actionbarBitmap;

    SeekBar play_progress_seek;
    TextView tv_time;
    ImageButton btn_imageMapStart;
    /**
     * True while playback is shown as running; the play button flips it along with its icon, and
     * clickAqi, clickPm25 and a finished image load set it true.
     */
    private boolean isImageMapStart = false;
    /**
     * Index of the shown frame, used for both getUrls() and getTimes(); the timer keeps it in
     * 1..maxCount, while stopTimer sets it to 0.
     */
    int currentIndex = 1;
    /**
     * Highest index the timer moves to before it wraps back to 1.
     */
    int maxCount = 25;
    int prevLoadCount = 24;
    int preCurrentLoadCount = 0;
    /**
     * Last successful response; while it is null, showCurrentImage loads nothing.
     */
    SpatialDestributionDto spatialDestributionDto;
    /**
     * Type string sent to getSDImgs; it is static, so every instance of this fragment shares it.
     */
    private static String imageMapType = "AQI";
    private boolean Gis = true;
    static String mPath = Environment.getExternalStorageDirectory() + "/lidynast/pic/";

    private Context mContext;
    ImageLoader imageLoader;
    DisplayImageOptions options;// 图片显示相关
    /**
     * True when the AQI button is the one that acts and false when the PM2.5 button does;
     * setBackgroundType flips it each time a type is chosen.
     */
    boolean gisImageType = true;
    String path = Environment.getExternalStorageDirectory() + "/picOveraly/";
    /**
     * Both the timer and its task are set to null whenever playback stops or pauses, and
     * startTimer builds them again.
     */
    public Timer timer;
    TimerTask timerTask;

    LinearLayout layout_pm25;
    TextView tv_aqi;
    TextView tv_pm25;
    TextView tv_pm25_mark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field and inflated only once, so a later onCreateView returns the
        // same view and does not load the AQI data again.
        if (view == null) {
            initView(inflater, container);
            // Loads AQI on first display; gisImageType starts true, so clickAqi goes through.
            clickAqi();
        }
        return view;
    }

    /** 初始化组件 */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContext = getActivity();
        imageLoader = ImageLoader.getInstance();
        // Starting display options; showCurrentImage replaces them on every frame change.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        view = inflater.inflate(R.layout.frag_aqi_map_value, container, false);
        image_pm25_gis = (ImageView) view.findViewById(R.id.image_pm25_gis);
        play_progress_seek = (SeekBar) view.findViewById(R.id.play_progress_seek);
        play_progress_seek.setProgress(0);
        play_progress_seek.setOnSeekBarChangeListener(this);
        tv_time = (TextView) view.findViewById(R.id.tv_time_aqi_image_gis);
        btn_imageMapStart = (ImageButton) view.findViewById(R.id.btn_start_aqi_image_gis);
        btn_imageMapStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Pausing keeps currentIndex, so pressing play again goes on from the same frame
                // after the timer's three-second delay.
                if (isImageMapStart) {
                    btn_imageMapStart.setImageResource(R.drawable.gis_start);
                    pauseTimer();
                    isImageMapStart = false;
                } else {
                    btn_imageMapStart.setImageResource(R.drawable.gis_pause);
                    startTimer();
                    isImageMapStart = true;
                }
            }
        });

        layout_pm25 = (LinearLayout) view.findViewById(R.id.layout_pm25_image_gis);
        tv_aqi = (TextView) view.findViewById(R.id.tv_aqi_image_gis);
        tv_pm25 = (TextView) view.findViewById(R.id.tv_pm25_image_gis);
        tv_pm25_mark = (TextView) view.findViewById(R.id.tv_pm25_mark_image_gis);
        tv_aqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                clickAqi();
            }
        });
        tv_pm25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                clickPm25();
            }
        });
    }

    /** PM2.5按钮 **/
    private void clickPm25 () {
        // Only the icon and flag switch to the playing state here; the timer itself starts when
        // the first image of the response has loaded.
        if (!isImageMapStart) {
            isImageMapStart = true;
            btn_imageMapStart.setImageResource(R.drawable.gis_pause);
        }
        // Acts only while AQI is the shown type, so choosing PM2.5 when it is already shown does
        // nothing.
        if (!gisImageType) {
            imageMapType = "PM25";
            // Stopping first rewinds the index to 0, so the new response opens on its first frame,
            // and no timer task runs while the request is pending.
            stopTimer();
            requestImagePath();
            setBackgroundType(gisImageType);
        }
    }

    /** AQI按钮 **/
    private void clickAqi () {
        if (!isImageMapStart) {
            isImageMapStart = true;
            btn_imageMapStart.setImageResource(R.drawable.gis_pause);
        }
        // Mirror of clickPm25: acts on first display or while PM2.5 is shown.
        if (gisImageType) {
            imageMapType = "AQI";
            stopTimer();
            requestImagePath();
            setBackgroundType(gisImageType);
        }
    }

    /** 开始播放 **/
    private void startTimer () {
        // A cancelled Timer or TimerTask cannot be scheduled again, so pause and stop null both
        // and they are rebuilt here. A task still set is already scheduled, and playback goes on.
        if (timerTask != null) {
            return;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run () {
                    // 到达末尾后从第一帧重新开始
                    if (currentIndex > 0 && currentIndex < maxCount) {
                        currentIndex++;
                        // The new progress reaches onProgressChanged, which loads the matching
                        // frame.
                        play_progress_seek.setProgress(currentIndex);
                    } else {
                        currentIndex = 1;
                        play_progress_seek.setProgress(currentIndex);
                    }
                }
            };
        }
        if (timer != null && timerTask != null) {
            // First tick comes three seconds after scheduling, then every three seconds.
            timer.schedule(timerTask, 3000, 3000);
        }

    }

    /** 停止播放 **/
    private void stopTimer () {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Unlike pauseTimer, this also rewinds to frame 0, and the request sent after it depends
        // on that index.
        currentIndex = 0;
        play_progress_seek.setProgress(0);
    }

    /** 暂停播放 **/
    private void pauseTimer () {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
        // Each progress change, whether from the user, the timer or stopTimer, becomes the shown
        // frame.
        currentIndex = progress;
        showCurrentImage();
    }

    @Override
    public void onStartTrackingTouch (SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch (SeekBar seekBar) {

    }

    /** 下载图片路径 **/
    SimpleObjectHttpResponseHandler<SpatialDestributionDto> aqiGetForcastImagePathHandler = new SimpleObjectHttpResponseHandler<SpatialDestributionDto>(
            SpatialDestributionDto.class) {
        @Override
        protected void OnResult (TaskResult<SpatialDestributionDto> result) {
            try {
                // Only code 1 counts as success; any other code, a null body or URL list, or an
                // exception such as an index outside the list ends in the same toast and closes
                // the waiting dialog.
                if (result.getCode() == 1) {
                    spatialDestributionDto = result.getData();
                    if (spatialDestributionDto != null && spatialDestributionDto.getUrls() != null) {
                        // Coming from clickAqi or clickPm25, currentIndex is 0 here because
                        // stopTimer reset it.
                        String imageUrl = spatialDestributionDto.getUrls().get(currentIndex);
                        imageLoader.displayImage(imageUrl, image_pm25_gis, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted (String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed (String imageUri, View view, FailReason failReason) {
                                Toast.makeText(mContext, "亲，您的网络不给力！", Toast.LENGTH_SHORT).show();
                                ComDialogTools.closeWaittingDialog();
                            }

                            @Override
                            public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
                                ComDialogTools.closeWaittingDialog();
                                tv_time.setText(spatialDestributionDto.getTimes().get(currentIndex));
                                // Playback starts only once a frame is on screen; if a task is
                                // already scheduled, startTimer returns without adding another.
                                startTimer();
                                btn_imageMapStart.setImageResource(R.drawable.gis_pause);
                                isImageMapStart = true;
                            }

                            @Override
                            public void onLoadingCancelled (String imageUri, View view) {
                            }
                        });
                    } else {
                        Toast.makeText(mContext, "当前没有获取到数据", Toast.LENGTH_SHORT).show();
                        ComDialogTools.closeWaittingDialog();
                    }
                } else {
                    Toast.makeText(mContext, "当前没有获取到数据", Toast.LENGTH_SHORT).show();
                    ComDialogTools.closeWaittingDialog();
                }
            } catch (Exception ex) {
                Toast.makeText(mContext, "当前没有获取到数据", Toast.LENGTH_SHORT).show();
                ComDialogTools.closeWaittingDialog();
            }
        }
    };

    /** 加载图片 **/
    private void requestImagePath () {
        // The handler closes this dialog on success, on a failed image load and on an error
        // result.
        ComDialogTools.showWaittingDialog(mContext);
        fpiAsyncHttpClientService.getSDImgs(imageMapType, aqiGetForcastImagePathHandler);
    }

    void showCurrentImage () {
        // The current drawable serves as the placeholder for loading, empty URI and failure, so
        // the previous frame stays visible until the next one is ready instead of the view going
        // blank.
        options = new DisplayImageOptions.Builder().showImageOnLoading(image_pm25_gis.getDrawable())
                .showImageForEmptyUri(image_pm25_gis.getDrawable()).showImageOnFail(image_pm25_gis.getDrawable())
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        if (spatialDestributionDto != null) {
            String imageUrl = spatialDestributionDto.getUrls().get(currentIndex);
            imageLoader.displayImage(imageUrl, image_pm25_gis, options);

            // The time label is set only for indexes 0 to 24; for a higher index the image changes
            // but the label keeps its previous text.
            if (currentIndex <= 24) {
                tv_time.setText(spatialDestributionDto.getTimes().get(currentIndex));
            }
        }
    }

    /**************** 设置AQI和PM2.5按钮背景 ***********************/
    private void setBackgroundType (boolean b) {
        // b is true when AQI was just chosen: AQI is highlighted and gisImageType is set false, so
        // PM2.5 becomes the button that acts next; false does the reverse.
        if (b) {
            tv_aqi.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_left_select));
            layout_pm25.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_right_unselect));
            tv_aqi.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
            tv_pm25.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
            tv_pm25_mark.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
            gisImageType = false;
        } else {
            tv_aqi.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_left_unselect));
            layout_pm25.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_right_select));
            tv_aqi.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
            tv_pm25.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
            tv_pm25_mark.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
            gisImageType = true;
        }
    }

    @Override
    public void onDestroy () {
        // Cancels the Timer so no task keeps moving the SeekBar after the fragment is destroyed.
        stopTimer();
        super.onDestroy();
    }
}
