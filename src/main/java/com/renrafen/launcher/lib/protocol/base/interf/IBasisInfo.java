/*
 * Gives a skin two contexts: its own and the launcher's.
 */
package com.renrafen.launcher.lib.protocol.base.interf;

import android.content.Context;

/**
 * 皮肤的基本信息: 自身与 Launcher 的上下文环境
 */
public interface IBasisInfo {
    Context getSelfContext();

    Context getLauncherContext();
}
