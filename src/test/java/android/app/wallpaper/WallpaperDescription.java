// Host stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its methods; SDK 35's
// android-all lacks it, so WallpaperManager could not initialize (Gradle builds get it from the compile android.jar).
package android.app.wallpaper;

/**
 * Has no members, because only the class name has to resolve for WallpaperManager's shadow to
 * load.
 */
public final class WallpaperDescription {
}
