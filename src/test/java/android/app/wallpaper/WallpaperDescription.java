package android.app.wallpaper;

/**
 * Stands in for the SDK 36 class of this name, which Robolectric 4.18.1's ShadowWallpaperManager
 * names in its methods: without it WallpaperManager cannot load on SDK 35 (NoClassDefFoundError).
 * Only present in tests.
 */
public final class WallpaperDescription {
}
