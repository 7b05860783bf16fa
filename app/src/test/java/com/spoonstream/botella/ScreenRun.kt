package com.spoonstream.botella

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.spoonstream.botella.backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The README's start command, not a test (surefire runs it only when named): it plays the device and
 * the user. It runs one screen (-Dscreen, the launcher by default) with -Dextras (k=v,...), with the
 * backend stand-in running and the manifest's permissions granted, follows the steps of -Dsteps (tap ID,
 * type ID TEXT, pick ID ROW (a list's row, a tab or a radio group's button), back, wait MS,
 * open SCREEN [k=v,...], which brings that screen to the front when it is still open), then
 * prints the texts on screen, of the dialog or sheet in front and of the last toast, and writes a PNG
 * of it (-Dpng). Steps act on the dialog in front first; an id with a package (android:button1) names
 * a framework view.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ScreenRun {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = ArrayDeque<ActivityController<out Activity>>()

    @Test
    fun run() {
        Backend.start(Backend.DEFAULT_PORT)
        try {
            shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
            open(intent(System.getProperty("screen").orEmpty(), System.getProperty("extras").orEmpty()))
            System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() }.orEmpty()
                .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
                .forEach { step(it.split(' ', limit = 3)) }
            val decor = screens.last().get().window.decorView
            println("Screen: " + screens.last().get().javaClass.name)
            texts(decor).forEach { println("  $it") }
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            decor.draw(canvas)
            dialog()?.window?.let { window ->
                println("Dialog: " + dialog()!!.javaClass.name)
                texts(window.decorView).forEach { println("  $it") }
                canvas.drawColor(Color.argb(0x99, 0, 0, 0))
                val gravity = window.attributes.gravity and Gravity.VERTICAL_GRAVITY_MASK
                canvas.translate((decor.width - window.decorView.width) / 2f,
                    if (gravity == Gravity.BOTTOM) (decor.height - window.decorView.height).toFloat() else (decor.height - window.decorView.height) / 2f)
                window.decorView.draw(canvas)
            }
            ShadowToast.getLatestToast()?.let { toast ->
                println("Toast: " + (ShadowToast.getTextOfLatestToast() ?: toast.view?.let { texts(it, false).joinToString(" / ") }))
            }
            val png = File(System.getProperty("png")?.takeIf { it.isNotBlank() } ?: "target/screen.png").absoluteFile
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG: $png")
        } finally {
            Backend.stop()
        }
    }

    /** A screen by class name (the launcher when blank) with its extras (k=v,...; true/false are booleans). */
    private fun intent(screen: String, extras: String): Intent {
        val intent = screen.takeIf { it.isNotBlank() }?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        extras.split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            if (value == "true" || value == "false") intent.putExtra(key, value.toBoolean()) else intent.putExtra(key, value)
        }
        return intent
    }

    /** The dialog or bottom sheet showing over the current screen, if any. */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && owner(it) == screens.last().get() }

    private fun owner(dialog: Dialog): Activity? {
        var context = dialog.context
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        return context as? Activity
    }

    private fun step(words: List<String>) {
        val activity = screens.last().get()
        println("> " + words.joinToString(" "))
        when (words[0]) {
            "tap" -> find(activity, words[1]).performClick()
            "type" -> (find(activity, words[1]) as EditText).setText(words.getOrElse(2) { "" })
            "open" -> screens.find { it.get().javaClass.name == words[1] && !it.get().isFinishing }?.let { screens.remove(it); screens.addLast(it) }
                ?: open(intent(words[1], words.getOrElse(2) { "" }))
            "pick" -> when (val list = find(activity, words[1])) {
                is RecyclerView -> {
                    list.scrollToPosition(words[2].toInt())
                    settle()
                    list.findViewHolderForAdapterPosition(words[2].toInt())!!.itemView.performClick()
                }
                is AdapterView<*> -> list.performItemClick(list.getChildAt(words[2].toInt()), words[2].toInt(), 0)
                is TabLayout -> list.getTabAt(words[2].toInt())!!.select()
                is RadioGroup -> list.getChildAt(words[2].toInt()).performClick()
                else -> error("${words[1]} is not a list")
            }
            "back" -> dialog()?.onBackPressed() ?: activity.onBackPressed()
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(words[1].toLong()))
            else -> error("unknown step: ${words[0]}")
        }
        settle()
    }

    private fun find(activity: Activity, idName: String): View {
        val (pkg, name) = if (':' in idName) idName.split(':', limit = 2) else listOf(activity.packageName, idName)
        val id = activity.resources.getIdentifier(name, "id", pkg)
        return listOfNotNull(dialog()?.window?.decorView, activity.window.decorView).firstNotNullOfOrNull { shown(it, id) }
            ?: dialog()?.window?.decorView?.findViewById(id) ?: activity.findViewById(id)
            ?: error("no view $idName on ${activity.javaClass.simpleName}")
    }

    /** The first view with the id that is shown, as a user would tap it (list rows share their ids). */
    private fun shown(view: View, id: Int): View? = when {
        !view.isShown -> null
        view.id == id -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), id) }
        else -> null
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        screens.addLast(Robolectric.buildActivity(type, intent).setup())
        settle()
    }

    /** Lets background work (real sockets to the stand-in) finish, runs the main thread, follows started and finished screens. */
    private fun settle() {
        repeat(30) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(app).nextStartedActivity?.let { return open(it) }
        if (screens.size > 1 && screens.last().get().isFinishing) {
            screens.removeLast().pause().stop().destroy()
            screens.last().restart().resume()
            settle()
        }
    }

    private fun texts(view: View, shownOnly: Boolean = true): List<String> = when {
        shownOnly && !view.isShown -> emptyList()
        view is WebView -> listOfNotNull(view.url)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), shownOnly) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
