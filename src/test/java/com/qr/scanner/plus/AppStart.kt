package com.qr.scanner.plus

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app under Robolectric, its host, against the stand-in server: `mvn test -Dtest=AppStart`.
 * App comes from the manifest, the launcher activity opens, the main looper runs, and a picture
 * of each window showing is written to target/screens/.
 */
class AppStart : AppHarness() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        waitUntil("the app has loaded") { launcher.findViewById<View>(R.id.progressLayout).visibility == View.GONE }

        val windowManager = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val windows = windowManager.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(windowManager) as List<View>
        val folder = File("target/screens").apply { mkdirs() }
        windows.forEachIndexed { index, window ->
            val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            window.draw(Canvas(bitmap))
            val file = File(folder, "window-$index.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Window $index (${window.width}x${window.height}): $file")
        }
    }
}
