// Stands in for the maker's amberutils library (not served by any registry): the EventBus event
// asking the store to open the wallpaper chooser for a package from a fragment.
package com.renrafen.amberutils.event;

import android.support.v4.app.Fragment;

public class ChooseWallpaperEvent {

    public Fragment fragment;
    public String pkgName;

    public ChooseWallpaperEvent(Fragment fragment, String pkgName) {
        this.fragment = fragment;
        this.pkgName = pkgName;
    }
}
