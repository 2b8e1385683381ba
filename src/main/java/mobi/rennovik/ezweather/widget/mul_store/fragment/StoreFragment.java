/*
 * Hosts a two-page pager under tabs: page 0 is a LwpFragment given this fragment's videoName
 * argument and callback, and page 1 is the blue-light tools. The fragment registers with the
 * default EventBus in onCreate and unregisters in onDestroy, so a BlurayNotifyClickEvent posted
 * while it lives switches to the tools page on the main thread. Opening arguments that carry a
 * notification or push setting select the tools page as soon as the tabs are wired.
 */
package mobi.rennovik.ezweather.widget.mul_store.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.amberstore.R;
import com.renrafen.blurayfilterlib.event.BlurayNotifyClickEvent;
import com.renrafen.blurayfilterlib.fragment.BlurayToolsFragment;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mobi.rennovik.ezweather.widget.mul_store.lwp.LwpFragment;

/**
 * The store's pages: the wallpaper list and the blue-light tools. Opened from a blue-light
 * notification (argument notification_setting or push_setting, or a BlurayNotifyClickEvent later)
 * it shows the tools page.
 */
public class StoreFragment extends Fragment {
    /**
     * Index of the tools page; every other index gives the wallpaper list, so with a count of 2
     * page 0 is the list.
     */
    private static final int PAGE_TOOLS = 1;

    /**
     * Passed to each LwpFragment when the adapter creates it, so it must be set before that page
     * is built; a later call does not reach a list page that already exists.
     */
    private LwpFragment.LwpFragmentCallBack lwpFragmentCallBack;
    private ViewPager viewPager;

    public void setLwpFragmentCallBack(LwpFragment.LwpFragmentCallBack lwpFragmentCallBack) {
        this.lwpFragmentCallBack = lwpFragmentCallBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so onEvent can run before onCreateView has set
        // viewPager.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        viewPager = view.findViewById(R.id.store_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == PAGE_TOOLS) {
                    return new BlurayToolsFragment();
                }
                LwpFragment lwpFragment = new LwpFragment();
                Bundle bundle = new Bundle();
                if (getArguments() != null) {
                    // Only videoName is carried over; the list page gets an empty bundle when this
                    // fragment has no arguments.
                    bundle.putString("videoName", getArguments().getString("videoName"));
                }
                lwpFragment.setArguments(bundle);
                lwpFragment.setLwpFragmentCallBack(lwpFragmentCallBack);
                return lwpFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == PAGE_TOOLS ? R.string.store_tab_tools : R.string.store_tab_wallpaper);
            }
        });
        ((TabLayout) view.findViewById(R.id.store_tab_layout)).setupWithViewPager(viewPager);
        Bundle arguments = getArguments();
        // Either extra being present, whatever its value, opens the tools page.
        if (arguments != null && (arguments.getString(ScreenDimmerService.NOTIFICATION_SETTING) != null
                || arguments.getString(ScreenDimmerService.PUSH_SETTING) != null)) {
            viewPager.setCurrentItem(PAGE_TOOLS);
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BlurayNotifyClickEvent event) {
        // Null until onCreateView has run, because registration happens earlier, in onCreate.
        if (viewPager != null) {
            viewPager.setCurrentItem(PAGE_TOOLS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the default bus would keep a reference to the destroyed fragment and go on
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
