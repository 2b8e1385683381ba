/*
 * Default launcher skin widget that shows the time, the date, the current temperature and a
 * weather icon. onCreate registers a time broadcast receiver, inflates the layout, sets the fonts,
 * subscribes to CityWeather updates through ProtocolManager, requests current weather and installs
 * a weather icon adapter. Time broadcasts, weather updates and onStart all call refreshData, which
 * redraws only between onStart and onStop. Taps on the time, weather and date areas send requests
 * for ClockProtocol, CityWeather and CalendarProtocol. onDestroy undoes the receiver and subject
 * registrations made in onCreate.
 */
package com.renrafen.launcher.lib.protocol.skin.imp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.protocol.base.Debug;
import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.lib.protocol.base.util.ToolUtils;
import com.renrafen.launcher.lib.protocol.base.view.AbsSkinDefaultWidget;
import com.renrafen.launcher.lib.protocol.data.base.CalendarProtocol;
import com.renrafen.launcher.lib.protocol.data.base.ClockProtocol;
import com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather;
import com.renrafen.launcher.lib.protocol.data.weather.WeatherData;
import com.renrafen.launcher.lib.protocol.data.weather.icon.IWeatherIconAdapter;
import com.renrafen.launchersdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The view is built with (context, launcherContext) rather than the usual view constructors, so
 * lint's ViewConstructor warning is suppressed.
 */
@SuppressLint("ViewConstructor")
public class SkinWidgetDefaultImp extends AbsSkinDefaultWidget implements ProtocolManager.IProtocolObserver {
    private ImageView mIvWeatherIcon;
    private TextView mTvTime;
    private LinearLayout mLlOtherInfo;
    private TextView mTvDate;
    private TextView mTvTemp;
    private CityWeather mCityWeather;
    private IWeatherIconAdapter mIconAdapter;
    /**
     * True only between onStart and onStop. While it is false, refreshData does nothing, but
     * onUpdate still stores incoming weather so the next onStart shows the latest data.
     */
    private boolean mNeedRefresh = false;
    private LinearLayout mLlWeatherClick;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so onDestroy depends on
     * onCreate having run.
     */
    private TimeTickerReceiver mTimeReceiver;
    public SkinWidgetDefaultImp(Context context, Context launcherContext) {
        super(context, launcherContext);
    }

    @Override
    public void onCreate(int width, int height, int viewWidth, int viewHeight) {
        // The receiver is registered before the views exist. This does not fail because
        // mNeedRefresh is still false, so an early tick does not touch null views.
        mTimeReceiver = new TimeTickerReceiver(this);
        mTimeReceiver.register(getSelfContext());

        setContentView(R.layout.skin_widget);

        // Must run before initData, initEvent and any refresh, since they all dereference the view
        // fields set here.
        findViews();

        initData();

        //初始化数据
        initProtocol();
        //初始化控件事件
        initEvent();
        //初始化天气数据显示
        initWeatherConfig();

    }

    /**
     * Loads the typeface from the asset that getFonts names and applies it to the date,
     * temperature and time texts; subclasses can change the font by overriding getFonts.
     */
    private void initData() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), getFonts());
        mTvDate.setTypeface(typeface);
        mTvTemp.setTypeface(typeface);
        mTvTime.setTypeface(typeface);
    }

    protected String getFonts() {
        return "Avenir.ttc";
    }

    /**
     * Installs the adapter once per instance and hands it to WeatherData through a static setter.
     * The adapter maps a condition code to a drawable resolved by name through SkinTools. Unknown
     * codes and -999 get wic_unknow, and isLight picks the _d or _n variant for some groups; for
     * example code 13 with isLight false gives wic_big_rain_n.
     */
    private void initWeatherConfig() {
        if (mIconAdapter == null) {
            mIconAdapter = new IWeatherIconAdapter() {
                @Override
                public int getIconRes(Context context, int what, boolean isLight) {
                    int res;
                    switch (what) {
                        case -999:
                        default:
                            res = SkinTools.getDrawableResId(context, "wic_unknow");
                            break;

                        case 1:
                            res = SkinTools.getDrawableResId(context, "wic_clear_d");
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                        case 34:
                        case 36:
                        case 38:
                            res = isLight ? SkinTools.getDrawableResId(context, "wic_cloudy_d") : SkinTools.getDrawableResId(context, "wic_cloudy_n");
                            break;

                        case 5:
                        case 11:
                        case 37:
                            res = SkinTools.getDrawableResId(context, "wic_fog_mist");
                            break;

                        case 12:
                        case 18:
                        case 29:
                            res = SkinTools.getDrawableResId(context, "wic_big_rain_n");
                            break;

                        case 13:
                        case 40:
                        case 42:
                            res = isLight ? SkinTools.getDrawableResId(context, "wic_big_rain_d") : SkinTools.getDrawableResId(context, "wic_big_rain_n");
                            break;

                        case 14:
                            res = SkinTools.getDrawableResId(context, "wic_storm");
                            break;

                        case 15:
                            res = isLight ? SkinTools.getDrawableResId(context, "wic_storm") : SkinTools.getDrawableResId(context, "wic_storm");
                            break;
                        case 16:
                        case 17:
                            res = SkinTools.getDrawableResId(context, "wic_thunder");
                            break;

                        case 19:
                        case 22:
                        case 23:
                        case 24:
                        case 43:
                        case 44:
                            res = isLight ? SkinTools.getDrawableResId(context, "wic_snow_d") : SkinTools.getDrawableResId(context, "wic_snow_n");
                            break;

                        case 20:
                        case 21:
                            res = isLight ? SkinTools.getDrawableResId(context, "wic_snow_d") : SkinTools.getDrawableResId(context, "wic_snow_n");
                            break;

                        case 25:
                            res = SkinTools.getDrawableResId(context, "wic_hail");
                            break;

                        case 26:
                            res = SkinTools.getDrawableResId(context, "wic_sleet");
                            break;

                        case 33:
                        case 35:
                            res = SkinTools.getDrawableResId(context, "wic_cloudy_n");
                            break;

                        case 31:
                            res = SkinTools.getDrawableResId(context, "wic_hail");
                            break;
                        case 30:
                            res = SkinTools.getDrawableResId(context, "wic_veryhot");
                            break;
                        case 32:
                            res = SkinTools.getDrawableResId(context, "wic_storm");
                            break;
                        case 39:
                            res = SkinTools.getDrawableResId(context, "wic_big_rain_d");
                            break;

                        case 41:
                            res = SkinTools.getDrawableResId(context, "wic_big_rain_n");
                            break;
                    }
                    return res;
                }
            };

            WeatherData.setWeatherIconAdapter(mIconAdapter);
        }
    }

    /**
     * The observer is registered before the request is made. The request asks for current-city
     * weather with code 1, and a success is routed through onUpdate so the same isCurrent filter
     * applies. Errors are only logged, and the views keep whatever they last showed.
     */
    private void initProtocol() {
        ProtocolManager.getInstance().registerSubject(CityWeather.class, this);
        ProtocolManager.getInstance().requestProtocolData(CityWeather.class, 1, new CityWeather.BundleBuilder().setCurrent(true).build(), new ProtocolManager.IProtocolDataResult() {
            @Override
            public void onSuccess(IProtocol iProtocol) {
                Debug.showLog("load data onSuccess");
                onUpdate(SkinWidgetDefaultImp.this, iProtocol);
            }

            @Override
            public void onError(int code, String errorMsg) {
                Debug.showLog("load data onError");
            }

            @Override
            public void onComplete() {
                Debug.showLog("load data onComplete");
            }
        });
    }


    /**
     * Each tap sends request code 2 with no bundle and no result callback, so any outcome is
     * handled by ProtocolManager or by later onUpdate calls.
     */
    private void initEvent() {
        mTvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolManager.getInstance().requestProtocolData(ClockProtocol.class, 2, null, null);
            }
        });
        mLlWeatherClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolManager.getInstance().requestProtocolData(CityWeather.class, 2, null, null);
            }
        });
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolManager.getInstance().requestProtocolData(CalendarProtocol.class, 2, null, null);
            }
        });
    }

    private void findViews() {
        mIvWeatherIcon = (ImageView) this.findViewById(R.id.iv_skin_weather_icon);
        mTvTime = (TextView) this.findViewById(R.id.tv_skin_time);
        mLlOtherInfo = (LinearLayout) this.findViewById(R.id.ll_other_info);
        mTvDate = (TextView) this.findViewById(R.id.tv_skin_date);
        mTvTemp = (TextView) this.findViewById(R.id.tv_skin_weather_temp);
        mLlWeatherClick = (LinearLayout) this.findViewById(R.id.ll_weather_click);
    }

    /**
     * The flag is set before refreshing so that the views are filled at once instead of waiting
     * for the next minute tick.
     */
    @Override
    public void onStart() {
        mNeedRefresh = true;
        refreshData();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Only stops redraws. The receiver and subject registrations stay active until onDestroy.
     */
    @Override
    public void onStop() {
        mNeedRefresh = false;
    }

    /**
     * Undoes both registrations from onCreate. unregisterReceiver throws if the receiver is not
     * registered, so this should run once, and only after onCreate.
     */
    @Override
    public void onDestroy() {
        mTimeReceiver.unregister(getSelfContext());
        ProtocolManager.getInstance().unregisterSubject(CityWeather.class, this);
    }

    @Override
    public void onLatticeChange(int width, int height, int oldWidth, int oldHeight, int allWidth, int allHeight) {
    }

    /**
     * Only CityWeather flagged as current replaces mCityWeather and triggers a refresh. Other
     * data, or weather for another city, is just logged.
     */
    @Override
    public void onUpdate(ProtocolManager.IProtocolObserver subject, IProtocol data) {
        if (data instanceof CityWeather) {
            if (((CityWeather) data).isCurrent) {
                mCityWeather = (CityWeather) data;
                refreshData();
            }
        }
        Debug.showLog("IProtocolObserver onUpdate " + data);
    }

    /**
     * Shared entry point for the time receiver, onUpdate and onStart. It redraws both time and
     * weather, and only while the widget is started.
     */
    public void refreshData() {
        if (mNeedRefresh) {
            refreshTime();
            refreshWeather();
        }
    }

    private void refreshTime() {
        // Locale.US keeps English weekday abbreviations whatever the device language; the date
        // shows the weekday, then the two-digit month and day, and the time uses the 24-hour
        // clock.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MM dd", Locale.US);
        mTvDate.setText(sdf.format(new Date()));
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.US);
        mTvTime.setText(sdf2.format(new Date()));
    }

    /**
     * Shows the temperature plus WeatherData.sTempUnit and the condition icon only when the stored
     * weather is current, present and marked canUse. Otherwise it shows "N/A" with the wic_unknow
     * icon, which is also the result before any data arrives.
     */
    public void refreshWeather() {
        String temp;
        int iconRes;
        if (mCityWeather != null && mCityWeather.isCurrent() && mCityWeather.weatherData != null && mCityWeather.weatherData.canUse) {
            WeatherData.CurrentConditions currentConditions = mCityWeather.weatherData.currentConditions;
            temp = currentConditions.showTemperature(getSelfContext()) + WeatherData.sTempUnit;
            iconRes = currentConditions.showWeatherIconRes(getSelfContext());
        } else {
            temp = "N/A";
            iconRes = SkinTools.getDrawableResId(getSelfContext(),"wic_unknow");
        }

        mTvTemp.setText(temp);
        mIvWeatherIcon.setImageResource(iconRes);
    }

    /**
     * Resizes the children only when the bounds change, so ordinary relayouts keep the existing
     * parameters.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            updateHeight(getWidth(), getHeight());
        }
    }

    /**
     * All sizes come from the width through integer division. For width 1000, if dp2px returns 78:
     * time width 622, info width 300, info height 311, margin 20, other-info height (311-40)/3*2 =
     * 180, icon side 105, and both the temperature and date heights 60. The fixed margins 15 and
     * 10 are raw pixels.
     */
    protected void updateHeight(int width, int height) {
        int timeWidth = width / 10 * 7 - ToolUtils.dp2px(getSelfContext(), 26);
        int infoWidth = width / 10 * 3;
        int infoHeight = timeWidth / 2;
        // 排版数据
        int margin = infoHeight / 15;
        int tvTimeHeight = infoHeight;
        int tvOtherInfoHeight = (tvTimeHeight -margin*2) / 3 * 2;

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(timeWidth, tvTimeHeight);
        ll.leftMargin = 15;
        mTvTime.setLayoutParams(ll);

        LinearLayout.LayoutParams lo = new LinearLayout.LayoutParams(infoWidth, tvOtherInfoHeight);
        lo.bottomMargin = margin;
        lo.leftMargin = margin*2;
        mLlOtherInfo.setLayoutParams(lo);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tvOtherInfoHeight/3*2 - 15, tvOtherInfoHeight/3*2 - 15);
        mIvWeatherIcon.setLayoutParams(lp);

        LinearLayout.LayoutParams lt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tvOtherInfoHeight/9 * 3);
        lt.weight = 1.0f;
        lt.leftMargin = 10;
        mTvTemp.setLayoutParams(lt);

        LinearLayout.LayoutParams lt2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tvOtherInfoHeight/3);
        mTvDate.setLayoutParams(lt2);
    }

    protected ImageView getIvWeatherIcon() {
        return mIvWeatherIcon;
    }

    protected TextView getTvTime() {
        return mTvTime;
    }

    protected LinearLayout getLlOtherInfo() {
        return mLlOtherInfo;
    }

    protected TextView getTvDate() {
        return mTvDate;
    }

    protected TextView getTvTemp() {
        return mTvTemp;
    }

    /**
     * Holds the widget reference explicitly and clears it on unregister, so a broadcast that
     * arrives late cannot refresh a destroyed widget.
     */
    class TimeTickerReceiver extends BroadcastReceiver {
        private SkinWidgetDefaultImp mSkinWidget;

        public TimeTickerReceiver(SkinWidgetDefaultImp widget) {
            mSkinWidget = widget;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The action is checked again because onReceive can be called with any intent.
                // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in
                // code, which is why this receiver is registered at runtime.
                if (TextUtils.equals(Intent.ACTION_TIME_TICK, action) || TextUtils.equals(Intent.ACTION_TIME_CHANGED, action) || TextUtils.equals(Intent.ACTION_DATE_CHANGED, action) || TextUtils.equals(Intent.ACTION_TIMEZONE_CHANGED, action)) {
                    if (mSkinWidget != null) {
                        mSkinWidget.refreshData();
                    }
                }
            }
        }

        /**
         * Listens for minute ticks and for changes of the clock, the date and the time zone, which
         * all change the displayed text.
         */
        public void register(@NonNull Context context) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            context.registerReceiver(this, filter);
        }

        /**
         * Must be called with the same context used in register.
         */
        public void unregister(@NonNull Context context) {
            context.unregisterReceiver(this);
            mSkinWidget = null;
        }
    }

}
