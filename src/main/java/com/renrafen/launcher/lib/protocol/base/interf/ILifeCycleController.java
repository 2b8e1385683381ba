/*
 * Calls the launcher makes to move a skin through its lifecycle, one per ILifeCycle callback, with
 * latticeChange carrying the same six sizes.
 */
package com.renrafen.launcher.lib.protocol.base.interf;

/**
 * Launcher 用来驱动皮肤生命周期的入口
 */
public interface ILifeCycleController {
    void performCreate(int width, int height, int viewWidth, int viewHeight);

    void performStart();

    void performResume();

    void performPause();

    void performStop();

    void performDestroy();

    void latticeChange(int width, int height, int lastWidth, int lastHeight, int viewWidth,
                       int viewHeight);
}
