// Stand-in for the Android 16 framework class android.app.wallpaper.WallpaperDescription, absent from the SDK 35
// android-all jar: Robolectric 4.18.1's ShadowWallpaperManager names it in its members, so without it WallpaperManager
// cannot be shadowed (NoClassDefFoundError) on SDK 35. Only its name is needed; nothing on SDK 35 creates one.
package android.app.wallpaper;

public final class WallpaperDescription {
}
