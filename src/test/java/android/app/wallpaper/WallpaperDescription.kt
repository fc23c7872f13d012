// Host stand-in, test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this
// SDK 36 class in its method signatures, and the SDK 35 runtime lacks it, so WallpaperManager
// could not load (a build whose compile SDK is 36 has it on the test class path instead). It is
// never called on SDK 35.
package android.app.wallpaper

class WallpaperDescription
