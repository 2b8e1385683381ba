package mobi.rennovik.ezweather.widget.mul_store.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.amberutils.loadview.MKLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.data.DataParse;
import mobi.rennovik.ezweather.widget.mul_store.data.DownloadListener;
import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;
import mobi.rennovik.ezweather.widget.mul_store.data.StoreDataRequest;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Grid adapter that lays out an optional header, one card per ItemData and a trailing loading row,
 * which is marked by a null entry at the end of itemDataList. Binding that loading row starts the
 * download of the next page, and the results are spliced in before a fresh null marker.
 */
public class LwpRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds the items plus one trailing null for the loading row. Both setList and loadMoreData
     * keep exactly one null as the last element after they change the list.
     */
    private ArrayList<ItemData> itemDataList = new ArrayList<>();
    private static final int TYPE_LOADING_ITEM = 1;
    private static final int TYPE_NORMAL_ITEM = 0;
    private static final int TYPE_HEADER_ITEM = 2;
    /**
     * Offset between adapter positions and list indexes while mHeaderView is set. For example,
     * adapter position 3 reads itemDataList index 2.
     */
    private static final int HEADVIEW_COUNT = 1;
    /**
     * Only the most recently created loading holder is kept. loadMoreData writes its progress bar
     * and text, and it runs only from binding that holder or from its retry click, so the holder
     * exists by then.
     */
    private LoadingViewHolder mLoadingViewHolder;
    private View mHeaderView;
    /**
     * Reused for each end-of-list slide event instead of allocating a new map every time.
     */
    private HashMap<String, String> valueMap;
    /**
     * Set once a page parses to an empty list. From then on, loadMoreData shows the end text
     * instead of requesting.
     */
    private boolean isNoMoreData = false;
    /**
     * Download callbacks post their work here, so list and view changes run on the thread that
     * built the adapter.
     */
    private Handler handler = new Handler();
    /**
     * Makes the image size event fire once per adapter instance.
     */
    private boolean haveSendImageRatio;
    private LockerPreferences lockerPreferences;
    /**
     * Stays false until a FirstOpenEvent arrives. Until then, binding does nothing while the open
     * count is 1.
     */
    private boolean firstLottieEnd = false;

    /**
     * Appends the given items and then a null marker, without notifying the view. A null argument
     * leaves the list as it is.
     */
    public void setList(ArrayList<ItemData> itemDataList) {
        if (itemDataList != null) {
            this.itemDataList.addAll(itemDataList);
            this.itemDataList.add(null);
        }
    }

    /**
     * Registers on the default EventBus so getFirstOpenEvent can receive events. A non-null list
     * is kept by reference, not copied. setSpanCount reads the RecyclerView's layout manager, so
     * that manager must already be set for the span lookup to be installed.
     */
    public LwpRecyclerViewAdapter(Context context, ArrayList<ItemData> itemDataList, int listType,
                                  RecyclerView recyclerView) {

        EventBus.getDefault().register(this);

        if (itemDataList != null) {
            this.itemDataList = itemDataList;
        }
        this.context = context;
        lockerPreferences = new LockerPreferences(context);
        setSpanCount(recyclerView);
    }

    /**
     * The header counts toward getItemCount and shifts every index, so set it before the list is
     * shown or notify afterwards.
     */
    public void setHeadView(View view) {
        this.mHeaderView = view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // The view type comes from getItemViewType. Any unknown type returns a null holder.
        switch (viewType) {
            case TYPE_NORMAL_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lwp_store,
                        parent, false);
                holder = new MViewHolder(view);
                break;
            case TYPE_LOADING_ITEM:
                View loadMoreView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_loading_more, parent, false);

                // Stored so loadMoreData can update this row's progress bar and text.
                mLoadingViewHolder = new LoadingViewHolder(loadMoreView);
                holder = mLoadingViewHolder;
                break;
            case TYPE_HEADER_ITEM:
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // header view. The header needs no binding.
                holder = new RecyclerView.ViewHolder(mHeaderView) {
                };
                break;
            default:
                holder = null;
                break;
        }

        return holder;
    }

    /**
     * Sets the flag and rebinds every row, so the rows left blank during the first-open hold now
     * load their images and the next page.
     */
    @Subscribe
    public void getFirstOpenEvent(FirstOpenEvent event) {
        Log.e("GFZY", "getFirstOpenEvent: ");
        firstLottieEnd = true;
        notifyDataSetChanged();
    }

    /**
     * Event with no payload. Posting it on the default bus ends the first-open hold.
     */
    public static class FirstOpenEvent {

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // While held, no row is bound, the loading row included, so no page request starts either.
        if (lockerPreferences.getOpenCount() == 1 && !firstLottieEnd) {
            Log.e("GFZY", "onBindViewHolder: 首次不加载");
        } else {
            if (holder instanceof MViewHolder) {
                final MViewHolder mHolder = (MViewHolder) holder;
                ItemData itemData;
                if (mHeaderView != null) {
                    // With a header, adapter position 2 reads list index 1.
                    itemData = itemDataList.get(position - HEADVIEW_COUNT);
                } else {
                    itemData = itemDataList.get(position);
                }
                // Text and colour are set on every bind because recycled holders may carry another
                // row's state.
                mHolder.mJumpText.setText(context.getResources().getString(R.string.download));
                mHolder.mJumpText.setTextColor(context.getResources().getColor(R.color.white));
                // A final copy so the click and image listeners below can capture it.
                final ItemData data = itemData;
                mHolder.mItemRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LwpStatistics.sendEvent(context,LwpStatistics.EVENT_LWP_STORE_ITEM_CLICK);
                        // The reported index is the adapter position minus one, which equals the
                        // list index when a header is shown.
                        LwpStatistics.sendItemClickEvent(context, data.getReal_package_name(), position - 1,
                                LwpPreference.getLwpStoreShowCount(context), "lwp_item_click", "lwp_download");
                        ToolUtils.downloadAppByPackageName(context, data.getReal_package_name(),  "lwp_store", data.getImgGroupName());
                    }
                });
                mHolder.mBottomLayout.setBackgroundResource(R.color.store_layout_bg);

                try {
                    // Requests a 160 by 284 dp image converted to pixels and cropped to fill. The
                    // same drawable serves as placeholder and error image.
                    RequestOptions requestOptions = new RequestOptions()
                            .override(Utils.dip2px(context, 160), Utils.dip2px(context, 284))
                            .error(R.drawable.mul_store_load_fail)
                            .placeholder(R.drawable.mul_store_load_fail)
                            .centerCrop()
                            ;

                    Glide.with(context).load(itemData.getPromotionImage()).apply(requestOptions)

                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                            Target<Drawable> target, boolean isFirstResource) {

                                    // Failure and success run the same branch. Hot items show the
                                    // badge and a gif over the image. Other items reset the alpha
                                    // and hide the gif and the badge, which undoes a recycled hot
                                    // row.
                                    if (data.isHot()) {
                                        mHolder.hotIcon.setVisibility(View.VISIBLE);
                                        requestGif(data.getHotGifUrl(), 284, R.drawable.mul_store_load_fail, mHolder.mLockerImg, mHolder.gifImage);
                                    } else {
                                        mHolder.mLockerImg.setAlpha(1f);
                                        mHolder.gifImage.setVisibility(View.GONE);
                                        mHolder.hotIcon.setVisibility(View.GONE);
                                    }
                                    // Returning false lets Glide go on and set the error drawable
                                    // on the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    Log.e("GFZY", "onResourceReady: ");

                                    int width = resource.getIntrinsicWidth();
                                    int height = resource.getIntrinsicHeight();
                                    // Only the first image that arrives is measured. For example,
                                    // a 720 by 1280 drawable logs "720*1280".
                                    if (!haveSendImageRatio) {
                                        haveSendImageRatio = true;
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("ratio", width + "*" + height);
                                        LwpStatistics.saveAndShowTestLog(context, "test_lwp_store_item_aspect_ratio", map);
                                    }

                                    if (data.isHot()) {
                                        mHolder.hotIcon.setVisibility(View.VISIBLE);
                                        requestGif(data.getHotGifUrl(), 284, R.drawable.mul_store_load_fail, mHolder.mLockerImg, mHolder.gifImage);
                                    } else {
                                        mHolder.mLockerImg.setAlpha(1f);
                                        mHolder.gifImage.setVisibility(View.GONE);
                                        mHolder.hotIcon.setVisibility(View.GONE);
                                    }
                                    // Returning false lets Glide put the drawable into mLockerImg
                                    // itself.
                                    return false;
                                }
                            }).into(mHolder.mLockerImg);

                } catch (Exception e) {
                    // Any exception or out-of-memory error while setting up the request leaves the
                    // failure drawable in place of the image.
                    mHolder.mLockerImg.setImageResource(R.drawable.mul_store_load_fail);
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    mHolder.mLockerImg.setImageResource(R.drawable.mul_store_load_fail);
                    e.printStackTrace();
                }
            } else if (holder instanceof LoadingViewHolder && !isLoading) {
                // isLoading stops a second request while one is in flight, because the loading row
                // may be bound again before the result arrives.
                loadMoreData();
            }
        }
    }

    /**
     * Page counter. Each request asks for offset pageIndex * 20.
     */
    private int pageIndex = 0;
    private boolean isLoading;

    /**
     * The counter is raised before isNoMoreData is checked. The first call requests offset 20, the
     * next offset 40, and so on.
     */
    private void loadMoreData() {
        pageIndex += 1;
        String url = StoreDataRequest.getLWPUrl(pageIndex * 20, context);

        if (!isNoMoreData) {
            // isLoading stays true until the posted result or error runnable runs.
            isLoading = true;
            // A retry left by an earlier failure would lower the page index again.
            mLoadingViewHolder.tvLoading.setOnClickListener(null);
            mLoadingViewHolder.progressBar.setVisibility(View.VISIBLE);
            mLoadingViewHolder.tvLoading.setText(context.getResources()
                    .getString(R.string.loading));
            // Both callbacks post through handler, so itemDataList and the loading views are
            // changed only on the adapter's thread.
            StoreDataRequest.downloadData(url, new DownloadListener() {
                @Override
                public void onComplete(String result) {
                    final Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            DataParse dataParse = new DataParse(result, 1);
                            ArrayList<ItemData> newList = dataParse.getWidgetItemList(
                                    context, 0, false);
                            // A null parse result changes nothing but isLoading, so the next bind
                            // of the loading row requests the following offset.
                            if (newList != null) {
                                // An empty page switches the row to the end text. The marker is
                                // still re-added below, so that row stays as the footer.
                                if (newList.size() == 0) {
                                    isNoMoreData = true;
                                    mLoadingViewHolder.progressBar.setVisibility(View.GONE);
                                    mLoadingViewHolder.tvLoading.setText(context.getResources()
                                            .getString(R.string.no_more));
                                }
                                // Drop items whose app is already installed
                                for (int i = 0; i < newList.size(); i++) {
                                    // remove(i) shifts later items left, so i-- makes the loop
                                    // check the same index again. For example, after removing
                                    // index 2, the item that moved into index 2 is checked next.
                                    if (Utils.isAppExist(context,
                                            newList.get(i).getReal_package_name())) {
                                        newList.remove(i);
                                        i--;
                                    }
                                }

                                // Drops the old null marker. After removal, the list size plus the
                                // header offset equals the marker's former adapter position.
                                itemDataList.remove(itemDataList.size() - 1);
                                notifyItemRemoved(itemDataList.size() + (mHeaderView == null ? 0 : HEADVIEW_COUNT));
                                itemDataList.addAll(newList);
                                // The new marker keeps the loading row last, ready to trigger the
                                // next page.
                                itemDataList.add(null);
                                notifyDataSetChanged();
                            }
                        }
                    };
                    // A zero delay still queues the runnable on the handler's thread rather than
                    // running it inline.
                    handler.postDelayed(mRunnable, 0);
                }

                @Override
                public void onError() {
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            mLoadingViewHolder.progressBar.setVisibility(View.GONE);
                            mLoadingViewHolder.tvLoading.setText(context.getResources()
                                    .getString(R.string.load_error_try_again));
                            mLoadingViewHolder.tvLoading
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Lowering the counter makes the increment in
                                            // loadMoreData request the failed page again.
                                            pageIndex -= 1;
                                            loadMoreData();
                                        }
                                    });
                        }
                    };
                    handler.postDelayed(mRunnable, 0);
                }
            });
        } else {
            // Once no more data is known, each bind of the loading row logs a 100% slide event and
            // shows the end text without a request.
            if (valueMap == null) {
                valueMap = new HashMap<>(1);
            } else {
                valueMap.clear();
            }
            valueMap.put("progress", "100%");
            LwpStatistics.sendEvent(context,LwpStatistics.EVENT_LWP_STORE_SLIDE, valueMap);
            mLoadingViewHolder.progressBar.setVisibility(View.GONE);
            mLoadingViewHolder.tvLoading.setText(context.getResources()
                    .getString(R.string.no_more));
        }
    }

    @Override
    public int getItemCount() {
        if (itemDataList != null) {
            // The count already includes the null marker, so the loading row needs no extra slot.
            return itemDataList.size() + (mHeaderView == null ? 0 : HEADVIEW_COUNT);
        }
        return (mHeaderView == null ? 0 : HEADVIEW_COUNT);
    }

    /**
     * Item cards take one span. The header and the loading row take the full grid width. This
     * works only for a GridLayoutManager.
     */
    private void setSpanCount(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == TYPE_NORMAL_ITEM ? 1 : gridLayoutManager.getSpanCount();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and only while a header view is set.
        if (mHeaderView != null && position < HEADVIEW_COUNT) {
            return TYPE_HEADER_ITEM;
        } else {
            int reallyPosition = position - (mHeaderView == null ? 0 : HEADVIEW_COUNT);
            ItemData d;
            // A position past the list end also maps to the loading type, as the null marker does.
            if (reallyPosition < itemDataList.size()) {
                d = itemDataList.get(reallyPosition);
            } else {
                d = null;
            }
            // A null entry marks the trailing loading row
            return (d != null ? TYPE_NORMAL_ITEM : TYPE_LOADING_ITEM);
        }
    }

    /**
     * Caches the card's views once so that binding does no lookups.
     */
    private class MViewHolder extends RecyclerView.ViewHolder {

        private TextView mJumpText;
        private ImageView mLockerImg;
        private LinearLayout mItemRootView;
        private RelativeLayout mBottomLayout;
        private ImageView gifImage, hotIcon;

        MViewHolder(View itemView) {
            super(itemView);
            mItemRootView = (LinearLayout) itemView.findViewById(R.id.item_root_layout);
            mLockerImg = (ImageView) itemView.findViewById(R.id.img_widget);
            mJumpText = (TextView) itemView.findViewById(R.id.text_jump);
            mBottomLayout = (RelativeLayout) itemView.findViewById(R.id.layout_item_bottom);
            gifImage = (ImageView) itemView.findViewById(R.id.img_gif_widget);
            hotIcon = (ImageView) itemView.findViewById(R.id.hot_icon);
        }
    }

    /**
     * Loads an animated image into gifImage, which is laid over srcImg. The height is in dp and
     * the width is fixed at 160 dp. RESOURCE disk caching stores the decoded, resized result.
     */
    private void requestGif(String gifUrl, int height, int drawable, final ImageView srcImg, final ImageView gifImage) {
        try {
            gifImage.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(drawable)
                    .error(drawable)
                    .override(Utils.dip2px(context, 160), Utils.dip2px(context, height))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop();

            Glide.with(context)
                    .asGif()
                    .load(gifUrl)
                    .apply(requestOptions)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                       Target<GifDrawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            // The static image is hidden only once the gif is ready. After a
                            // failure, srcImg stays visible while gifImage shows the error
                            // drawable.
                            srcImg.setAlpha(0f);
                            return false;
                        }
                    })
                    .into(gifImage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the footer row's spinner and text, which loadMoreData switches between the loading,
     * end and retry states.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        TextView tvLoading;
        LinearLayout llyLoading;

        public MKLoader progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = (MKLoader) view.findViewById(R.id.progress_loading);
            tvLoading = (TextView) view.findViewById(R.id.text_loading);
            llyLoading = (LinearLayout) view.findViewById(R.id.lly_loading);
        }
    }
}
