/*
 * Shows a store tab of live wallpapers in a three-column grid, with a header that holds the apply
 * and download controls. On the first view creation it checks the network, then either fetches the
 * list or inflates a retry layout. Results arrive through a download listener and are posted to a
 * Handler, which filters out wallpapers already installed, fills the adapter and sends statistics.
 * The header's applied state is recomputed on creation, on resume and after the wallpaper chooser
 * returns. The flags haveLoadData, haveAvailableData and isVisibleToUser decide when a reload is
 * skipped and when page-view events are sent.
 */
package mobi.rennovik.ezweather.widget.mul_store.lwp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.DateUtils;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.NetworkUtil;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.amberutils.loadview.MKLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.rennovik.ezweather.lwp.commonlib.activity.LwpStoreActivity;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.activity.ApplySuccessActivityForAd;
import mobi.rennovik.ezweather.widget.mul_store.activity.DownloadActivity;
import mobi.rennovik.ezweather.widget.mul_store.adapter.LwpRecyclerViewAdapter;
import mobi.rennovik.ezweather.widget.mul_store.data.DataParse;
import mobi.rennovik.ezweather.widget.mul_store.data.DownloadListener;
import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;
import mobi.rennovik.ezweather.widget.mul_store.data.StoreDataRequest;
import mobi.rennovik.ezweather.widget.mul_store.launcherflow.LauncherUtils;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class LwpFragment extends Fragment implements View.OnClickListener, LwpSelectDialog.OnSelectListener {
    private Context mContext;
    private RelativeLayout mainLayout;
    private RecyclerView recyclerView;
    public LwpRecyclerViewAdapter recyclerViewAdapter;
    private Button applyBtn;
    private ArrayList<ItemData> itemDataList;
    private View rootView;
    private View mHeaderView;
    private MKLoader mProgressBar;
    private TextView mLoadErrorText;
    private LinearLayout mProgressLoadingLayout;
    /**
     * Bound to the looper of the thread that constructs the fragment; the download callbacks post
     * their view updates here.
     */
    private Handler handler = new Handler();
    /**
     * Mirrors setUserVisibleHint; onResume refreshes the header only while this is true.
     */
    private boolean isVisibleToUser;
    /**
     * True once a load leaves at least one uninstalled item, which lets setUserVisibleHint send
     * page-view events.
     */
    private boolean haveAvailableData;
    /**
     * Set after a non-empty parse; from then on netWorkConnect skips initData, so a retry does not
     * fetch again.
     */
    private boolean haveLoadData;
    /**
     * Keeps the load_error event to once per fragment instance, however many errors arrive.
     */
    private boolean haveLoadError;
    private LwpFragmentCallBack lwpFragmentCallBack;
    private LwpSelectDialog mSelectDialog;
    private ViewStub viewStub;
    private LinearLayout netWorkExceptionLayout;
    private LinearLayout netWorkStateLayout;
    /**
     * Built lazily on the first failed retry, then reused.
     */
    private AnimationSet smallAnimationSet;
    /**
     * Written by initData and read when the result arrives, to compute loadtime.
     */
    private long startLoadTime;
    /**
     * Comes from the arguments and is forwarded to DownloadActivity.
     */
    private String videoName;
    /**
     * Cleared in onDestroy so the scroll listener stops calling Glide; set again on every
     * onCreateView.
     */
    private boolean glideRequest = true;

    private TextView mApplyTipTv;
    private ImageView mApplyTipImg;
    private TextView mDownloadTv;
    /**
     * Refreshed in onResume and reported as lwp_count when the download area is clicked.
     */
    private int downloadCount;
    private boolean canClick;
    private LinearLayout downloadLayout;

    /**
     * The view is cached, so inflating, initView, reading the arguments and loadData happen only
     * while rootView is null. Later calls return the same view without fetching again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_child_locker, null);
            initView(rootView);
            final Bundle arguments = getArguments();
            if (arguments != null) {
                videoName = arguments.getString("videoName");
            }
            loadData();
        }
        glideRequest = true;
        return rootView;
    }

    public void setLwpFragmentCallBack(LwpFragmentCallBack lwpFragmentCallBack) {
        this.lwpFragmentCallBack = lwpFragmentCallBack;
    }

    /**
     * mContext must be set here, before onCreateView, because initView and loadData read it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * The header is inflated first so it can be handed to the adapter before setAdapter. The
     * backing list starts empty, and initData later replaces it through setList.
     */
    private void initView(View rootView) {
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.store_headview, null, false);
        initHeaderView(mContext, mHeaderView);
        mainLayout = rootView.findViewById(R.id.store_main_layout);
        mainLayout.setBackgroundResource(R.color.store_layout_bg);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        mProgressLoadingLayout = rootView.findViewById(R.id.progress_loading_layout);
        mProgressBar = rootView.findViewById(R.id.progress_loading);
        mLoadErrorText = rootView.findViewById(R.id.load_error_text);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        itemDataList = new ArrayList<>();
        recyclerViewAdapter = new LwpRecyclerViewAdapter(mContext, itemDataList, 1, recyclerView);
        if (mHeaderView != null) {
            recyclerViewAdapter.setHeadView(mHeaderView);
        }
        recyclerView.setAdapter(recyclerViewAdapter);
        // Pauses Glide image loads while the grid is dragged or flung and resumes them when it is
        // idle, but only while glideRequest is true.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (glideRequest) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(LwpFragment.this).resumeRequests();
                    } else {
                        Glide.with(LwpFragment.this).pauseRequests();
                    }
                }
            }
        });

        // Kept only for showNoNetWorkLayout, which inflates it on demand.
        viewStub = rootView.findViewById(R.id.layout_net_exception_stub);
    }

    /**
     * When offline, shows the retry layout and records network_error both as an event and as a
     * test log.
     */
    private void loadData() {
        if (NetworkUtil.isNetWorkAvailable(mContext)) {
            netWorkConnect();
        } else {
            showNoNetWorkLayout();
            HashMap<String, String> map = new HashMap<>();
            map.put("error_type", "network_error");
            LwpStatistics.sendEvent(mContext, LwpStatistics.EVENT_TAB_LWP_ERROR, map);
            LwpStatistics.saveAndShowTestLog(mContext, "test_lwp_store_load_failued", map);
        }
    }

    /**
     * Inflating the same ViewStub a second time throws, and the catch absorbs that with a stack
     * trace. Retry loads data once the network is back; otherwise it shakes the state layout.
     */
    private void showNoNetWorkLayout() {
        try {
            viewStub.inflate();
            if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
                mProgressBar.setVisibility(View.GONE);
            }
            netWorkExceptionLayout = rootView.findViewById(R.id.layout_net_work);
            netWorkStateLayout = rootView.findViewById(R.id.layout_net_work_state);
            Button retry = rootView.findViewById(R.id.btn_retry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetWorkAvailable(mContext)) {
                        netWorkConnect();
                    } else {
                        if (smallAnimationSet == null) {
                            smallAnimationSet = getNetWorkAnimationSet();
                        }
                        netWorkStateLayout.startAnimation(smallAnimationSet);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendPvEvent(Context context) {
        String date = DateUtils.formatDate(System.currentTimeMillis(), DateUtils.ymd);
        HashMap<String, String> map = new HashMap<>();
        map.put("userdate", date);
        LwpStatistics.sendEvent(context, LwpStatistics.EVENT_TAB_LWP_PV, map);
    }

    /**
     * Fetches only while nothing has loaded yet. It always hides the exception layout, but only if
     * that layout was inflated.
     */
    private void netWorkConnect() {
        if (!haveLoadData) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            initData();
        }
        if (netWorkExceptionLayout != null) {
            netWorkExceptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rocks from -3 to +3 degrees around the view centre. Each pass takes 200 ms, and repeatCount
     * 3 with REVERSE gives four passes, about 800 ms in all.
     */
    private AnimationSet getNetWorkAnimationSet() {
        Animation smallAnimation = new RotateAnimation(-3, 3,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        smallAnimation.setDuration(200);
        smallAnimation.setRepeatMode(Animation.REVERSE);
        smallAnimation.setRepeatCount(3);
        AnimationSet smallAnimationSet = new AnimationSet(false);
        smallAnimationSet.addAnimation(smallAnimation);
        return smallAnimationSet;
    }

    /**
     * Requests page 0 of the wallpaper URL. Both callbacks post to handler, so the views are
     * touched on the handler's thread and not on the thread that calls the listener.
     */
    private void initData() {
        startLoadTime = System.currentTimeMillis();
        StoreDataRequest.downloadData(StoreDataRequest.getLWPUrl(0, mContext), new DownloadListener() {
            @Override
            public void onComplete(final String result) {
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DataParse dataParse = new DataParse(result, 1);
                        ArrayList<ItemData> dataList = dataParse.getWidgetItemList(mContext, 20, false);
                        // The loading layout is hidden whether the list is empty or not.
                        mProgressLoadingLayout.setVisibility(View.GONE);
                        // A null or empty parse is shown like a load error, but onLoadFinish is
                        // still called below.
                        if (dataList == null || dataList.size() == 0) {
                            mLoadErrorText.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        } else {
                            // Hide wallpapers that are already installed
                            for (int i = dataList.size() - 1; i >= 0; i--) {
                                if (Utils.isAppExist(mContext, dataList.get(i).getReal_package_name())) {
                                    dataList.remove(i);
                                }
                            }
                            // Set even when filtering leaves nothing: the adapter gets the empty
                            // list, no page-view event is sent and no refetch happens.
                            haveLoadData = true;
                            recyclerViewAdapter.setList(dataList);
                            recyclerViewAdapter.notifyDataSetChanged();
                            if (dataList.size() > 0) {
                                haveAvailableData = true;
                                sendPvEvent(mContext);
                            }
                        }
                        // Measured from startLoadTime and sent on every completion. A start at
                        // 1000 ms and a result at 1750 ms gives "750".
                        long loadTime = System.currentTimeMillis() - startLoadTime;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("loadtime", "" + loadTime);
                        LwpStatistics.sendEvent(mContext, LwpStatistics.LWP_STORE_LOAD_FINISH, map);
                        LwpStatistics.saveAndShowTestLog(mContext, "test_lwp_store_load_time", map);

                        // Runs after the statistics, on completion only; onError never calls it.
                        if (lwpFragmentCallBack != null) {
                            lwpFragmentCallBack.onLoadFinish();
                        }
                    }
                };
                handler.postDelayed(mRunnable, 0);
            }

            @Override
            public void onError() {
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mLoadErrorText.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        if (!haveLoadError) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("error_type", "load_error");
                            LwpStatistics.sendEvent(mContext, LwpStatistics.EVENT_TAB_LWP_ERROR, map);
                            LwpStatistics.saveAndShowTestLog(mContext, "test_lwp_store_load_failued", map);
                            haveLoadError = true;
                        }
                    }
                };
                handler.postDelayed(mRunnable, 0);
            }
        });
    }

    /**
     * Three header states, checked in this order: the stored launcher package is installed, which
     * shows the applied text with the button visible; this app's wallpaper is in use, which shows
     * the applied icon with the button hidden; otherwise the warning icon, the not-applied text
     * and a visible button. The launcher check wins over the wallpaper check.
     */
    private void initHeaderView(Context context, View headerView) {
        applyBtn = headerView.findViewById(R.id.skin_confirm);
        applyBtn.setOnClickListener(this);
        mApplyTipImg = headerView.findViewById(R.id.icon_apply_tip);
        mApplyTipTv = headerView.findViewById(R.id.apply_tip_tv);

        mDownloadTv = headerView.findViewById(R.id.download_tv);
        downloadLayout = headerView.findViewById(R.id.download_layout);
        downloadLayout.setOnClickListener(this);
        if (ToolUtils.isAppExist(mContext, LwpPreference.getLauncherFlowPkgName(mContext))) {
            mApplyTipTv.setText(R.string.store_applied_tip);
            applyBtn.setVisibility(View.VISIBLE);
        } else if (Utils.isWallpaperUsed(context, context.getPackageName())) {
            mApplyTipImg.setImageResource(R.drawable.icon_applied_tip);
            mApplyTipTv.setText(R.string.store_applied_tip);
            applyBtn.setVisibility(View.GONE);
        } else {
            mApplyTipImg.setImageResource(R.drawable.icon_warn_tip);
            mApplyTipTv.setText(R.string.store_no_apply_tip);
            applyBtn.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scroll listener from calling Glide with this fragment once it is destroyed.
        glideRequest = false;
        // The adapter registers itself on the bus when the view is first built.
        if (recyclerViewAdapter != null) {
            EventBus.getDefault().unregister(recyclerViewAdapter);
        }
    }

    /**
     * Does nothing unless the fragment is marked visible. It keeps the same precedence as
     * initHeaderView, and also sets the button text, background and canClick, and refreshes the
     * installed count.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser) {
            if (haveLoadData) {
                sendPvEvent(mContext);
            }
            downloadCount = Utils.getInstalledLwpCount(mContext);
            mDownloadTv.setText("" + downloadCount);
            if (ToolUtils.isAppExist(mContext, LwpPreference.getLauncherFlowPkgName(mContext))) {
                applyBtn.setVisibility(View.VISIBLE);
                applyBtn.setText(R.string.store_set_wallpaper);
                applyBtn.setBackgroundResource(R.drawable.store_apply_green_select);
            } else if (Utils.isWallpaperUsed(mContext, mContext.getPackageName())) {
                canClick = false;
                applyBtn.setVisibility(View.GONE);
                mApplyTipImg.setImageResource(R.drawable.icon_applied_tip);
                mApplyTipTv.setText(R.string.store_applied_tip);
                applyBtn.setBackgroundResource(R.drawable.store_apply_gray_select);
                applyBtn.setText(getResources().getString(R.string.store_apply_already_use));
            } else {
                canClick = true;
                applyBtn.setVisibility(View.VISIBLE);
                applyBtn.setText(R.string.store_set_wallpaper);
                applyBtn.setBackgroundResource(R.drawable.store_apply_green_select);
                mApplyTipImg.setImageResource(R.drawable.icon_warn_tip);
                mApplyTipTv.setText(R.string.store_no_apply_tip);
            }
        }
    }

    /**
     * With the launcher installed, apply opens a select dialog that is created once and reused.
     * Otherwise it opens the wallpaper chooser, or shows a toast when this app's wallpaper is
     * already in use. The download area logs the current count and opens DownloadActivity, passing
     * videoName only when it is non-empty.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.skin_confirm) {
            if (ToolUtils.isAppExist(mContext, LwpPreference.getLauncherFlowPkgName(mContext))) {
                if (mSelectDialog == null) {
                    mSelectDialog = new LwpSelectDialog(mContext, 1);
                    mSelectDialog.setOnSelectListener(this);
                }
                mSelectDialog.show();
            } else {
                if (!Utils.isWallpaperUsed(mContext, mContext.getPackageName())) {
                    LwpStatistics.sendEvent(mContext, LwpStatistics.EVENT_APPLY_BTN_CLICK);
                    ToolUtils.launchWallpaperChooserOld(LwpFragment.this);
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.store_apply_already_use), Toast.LENGTH_LONG).show();
                    LwpStatistics.sendEvent(mContext, LwpStatistics.EVENT_APPLIED_CLICK);
                }
            }
        } else if (id == R.id.download_layout) {
            HashMap<String, String> map = new HashMap<>();
            map.put("lwp_count", "" + downloadCount);
            LwpStatistics.sendEvent(mContext, LwpStatistics.EVENT_DOWNLOAD_BTN_CLICK, map);
            Intent intent = new Intent(mContext, DownloadActivity.class);
            if (!TextUtils.isEmpty(videoName)) {
                intent.putExtra("videoName", videoName);
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Chosen from the select dialog; it follows the same path as applying without a launcher.
     */
    @Override
    public void onHomeScreenSelected() {
        LwpStatistics.sendEvent(mContext, LwpStatistics.EVENT_APPLY_BTN_CLICK);
        ToolUtils.launchWallpaperChooserOld(LwpFragment.this);
    }

    /**
     * Passes the stored launcher package to LauncherUtils, which falls back to its default when
     * that package is empty.
     */
    @Override
    public void onLauncherSelected() {
        LauncherUtils.applySkin(mContext, LwpPreference.getLauncherFlowPkgName(mContext));
    }

    /**
     * Can be called before onAttach, hence the mContext check. A page-view event is sent only
     * after a load has produced items.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (haveAvailableData && isVisibleToUser && mContext != null) {
            sendPvEvent(mContext);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host sees every result, including ones this fragment ignores below.
        if (lwpFragmentCallBack != null) {
            lwpFragmentCallBack.onFragmentActivityResult(requestCode, resultCode, data);
        }
        // Only the wallpaper chooser's result refreshes the header. It switches to applied when
        // this app's wallpaper is now in use, never back.
        if (requestCode == LwpStoreActivity.SET_WALL_PAPER_SUCCESS_CODE) {
            if (Utils.isWallpaperUsed(mContext, mContext.getPackageName())) {
                mApplyTipImg.setImageResource(R.drawable.icon_applied_tip);
                mApplyTipTv.setText(R.string.store_applied_tip);
                applyBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * videoName is added only when it is non-empty and the device runs KitKat or newer. fromType
     * marks the start as coming from home.
     */
    private void startApplySuccessActivity() {
        Intent adIntent = new Intent(mContext, ApplySuccessActivityForAd.class);
        adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(videoName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                adIntent.putExtra("videoName", videoName);
            }
        }
        adIntent.putExtra("fromType", ApplySuccessActivityForAd.TYPE_FROM_HOME);
        mContext.startActivity(adIntent);
    }

    /**
     * Lets the host receive activity results and a signal after each completed load, whether or
     * not it produced items.
     */
    public interface LwpFragmentCallBack {
        void onFragmentActivityResult(int requestCode, int resultCode, Intent data);

        void onLoadFinish();
    }
}
