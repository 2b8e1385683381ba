/*
 * Base class for default skin widgets: setContentView inflates with the skin's own context, so
 * layout resources resolve in the skin's package, and it attaches the result directly to this
 * view.
 */
package com.renrafen.launcher.lib.protocol.base.view;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * 默认皮肤小部件的基类, 生命周期回调由子类实现
 */
public abstract class AbsSkinDefaultWidget extends AbsBaseView {

    public AbsSkinDefaultWidget(Context context, Context launcherContext) {
        super(context, launcherContext);
    }

    /**
     * 用皮肤自身的上下文环境加载布局并放入本视图
     */
    protected void setContentView(int layoutId) {
        LayoutInflater.from(getSelfContext()).inflate(layoutId, this, true);
    }
}
