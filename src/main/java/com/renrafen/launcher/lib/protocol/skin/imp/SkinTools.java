/*
 * Resolves a drawable by name in the context's own package, so a skin context looks in the skin,
 * and an unknown name gives 0.
 */
package com.renrafen.launcher.lib.protocol.skin.imp;

import android.content.Context;

public class SkinTools {
    /**
     * @return 该上下文所在包中名为 name 的 drawable, 没有则为 0
     */
    public static int getDrawableResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
