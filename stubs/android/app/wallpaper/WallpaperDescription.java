/*
 * Host stand-in, not part of the app: Robolectric 4.18.1's wallpaper shadow names this SDK 36
 * class, which the SDK 35 jar lacks. This empty class, on the test classpath only, lets
 * WallpaperManager load under the host.
 */
package android.app.wallpaper;

/**
 * Has none of the SDK class's members.
 */
public class WallpaperDescription {
}
