/*
 * Callbacks a skin implements; onLatticeChange receives the new size, the previous size and the
 * view size together, in that order.
 */
package com.renrafen.launcher.lib.protocol.base.interf;

/**
 * 皮肤实现的生命周期回调, 由 {@link ILifeCycleController} 按状态调用
 */
public interface ILifeCycle {
    void onCreate(int width, int height, int viewWidth, int viewHeight);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onLatticeChange(int width, int height, int lastWidth, int lastHeight, int viewWidth,
                         int viewHeight);
}
