/*
 * Base FrameLayout for skin views that runs a guarded create, start, resume, pause, stop and
 * destroy lifecycle through the status field. performCreate and performDestroy are public entry
 * points, while window attach, window detach and size changes drive start, resume, pause and stop.
 * Each perform method advances only from specific states and does nothing otherwise, so repeated
 * or out-of-order calls are ignored. Every transition is synchronized on the view and calls the
 * matching subclass hook after updating the status.
 */
package com.renrafen.launcher.lib.protocol.base.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.renrafen.launcher.lib.protocol.base.Debug;
import com.renrafen.launcher.lib.protocol.base.interf.IBasisInfo;
import com.renrafen.launcher.lib.protocol.base.interf.ILifeCycle;
import com.renrafen.launcher.lib.protocol.base.interf.ILifeCycleController;

/**
 * 所有皮肤显示接口的基类
 */
public abstract class AbsBaseView extends FrameLayout implements ILifeCycle,
        ILifeCycleController, IBasisInfo {
    /**
     * 自身的上下文环境
     */
    private Context mContext;

    /**
     * Launcher 的环境
     */
    private Context mLauncherContext;

    /**
     * 当前皮肤显示出来的时布局的状态
     * (0 未创建, 1 create, 2 start, 3 resume, 4 pause, 5 stop, 6 destroy)
     */
    private int mStatus = 0;

    public AbsBaseView(Context context, Context launcherContext) {
        super(context);
        mContext = context;
        this.mLauncherContext = launcherContext;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Debug.showLog("onSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);
        performStart();
        performResume();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Debug.showLog("onAttachedToWindow");
        // Before performCreate the status is 0, so attaching a view that was never created starts
        // nothing.
        performStart();
        performResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Debug.showLog("onDetachedFromWindow");
        // Example: a resumed view (3) is paused to 4 and stopped to 5; reattaching starts it to 2
        // and resumes it to 3.
        performPause();
        performStop();
    }

    @Override
    public final synchronized void performCreate(int width, int height, int viewWidth,
                                                 int viewHeight) {
        Debug.showLog("performCreate " + mStatus);
        if (mStatus == 0) {
            mStatus = 1;
            Debug.showLog("onCreate");
            onCreate(width, height, viewWidth, viewHeight);

            // onCreate runs under the same reentrant lock and may move the status itself, so
            // onStart is called here only if the status is still 1.
            if (mStatus == 1) {
                mStatus = 2;
                Debug.showLog("onStart");
                onStart();
            }
        }
    }

    @Override
    public final synchronized void performStart() {
        Debug.showLog("performStart :" + mStatus);
        if (mStatus == 1 || mStatus == 5) {
            mStatus = 2;
            Debug.showLog("onStart");
            onStart();
        }
    }

    @Override
    public final synchronized void performResume() {
        Debug.showLog("performResume :" + mStatus);
        if (mStatus == 2 || mStatus == 4) {
            mStatus = 3;
            Debug.showLog("onResume");
            onResume();
        }
    }

    @Override
    public final synchronized void performPause() {
        Debug.showLog("performPause :" + mStatus);
        if (mStatus == 3) {
            mStatus = 4;
            Debug.showLog("onPause");
            onPause();
        }
    }

    @Override
    public final synchronized void performStop() {
        Debug.showLog("performStop :" + mStatus);
        if (mStatus == 2 || mStatus == 4) {
            mStatus = 5;
            Debug.showLog("onStop");
            onStop();
        }
    }

    @Override
    public final synchronized void performDestroy() {
        Debug.showLog("performDestroy :" + mStatus);
        // A view that is resumed or paused must be stopped first. Status 6 is final because no
        // method accepts it, and the contexts are cleared afterward so both getters return null.
        if (mStatus == 1 || mStatus == 5) {
            mStatus = 6;
            Debug.showLog("onDestroy");
            onDestroy();
            mContext = null;
            mLauncherContext = null;
        }
    }

    @Override
    public final synchronized void latticeChange(int width, int height, int lastWidth,
                                                 int lastHeight, int viewWidth, int viewHeight) {
        // Forwarded in every state, including before create and after destroy.
        onLatticeChange(width, height, lastWidth, lastHeight, viewWidth, viewHeight);
    }

    public final Context getSelfContext() {
        return mContext;
    }

    public final Context getLauncherContext() {
        return mLauncherContext;
    }
}
