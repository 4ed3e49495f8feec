// A fault of the host, mended on the test side only: at SDK 35, WallpaperManager's class init needs
// this class, which Robolectric's android-all lacks. Nothing reads it.
package android.app.wallpaper;

/**
 * Only its fully qualified name must resolve; the empty body suffices.
 */
public final class WallpaperDescription {
}
