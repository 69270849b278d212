/*
 * Prints the rows of the started listing and draws the screen to a PNG. The loop walks only the
 * RecyclerView's attached children, so rows past the 900dp-tall screen are left out.
 */
package sellanex.extractapk

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import utilities.advancedviews.ATextView
import java.io.File

/**
 * The start: MainActivity launched under Robolectric as the launcher would, with sample apps
 * installed and the documents provider registered. It prints the rows shown and their counts, and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class Launch {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun start() {
        Host.installSamples(folder.root)
        Host.registerDocuments(File(folder.root, "storage"))
        val activity = Host.start()
        val list = activity.recyclerView!!
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val holder = list.getChildViewHolder(row)
            // An app row whose mainView isn't visible prints nothing.
            if (holder is MainActivity.ApkListAdapter.ApkViewHolder && holder.mainView.visibility == android.view.View.VISIBLE) {
                // Fields print in the order name, package, type, size, version, install date and
                // update date, joined by " | ".
                println(listOf(holder.nameText, holder.packageNameText, holder.typeText, holder.sizeText, holder.versionText,
                    holder.installDateText, holder.updatedDateText).joinToString(" | ") { (it as ATextView).text })
            } else if (holder is MainActivity.ApkListAdapter.AdViewHolder) {
                println("(ad row)")
            }
        }
        println(activity.totalAppsText!!.text)
        val root = activity.window.decorView
        // Native graphics mode makes draw render real pixels into a bitmap of the decor view's
        // laid-out size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException when target is missing.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/screen.png")
    }
}
