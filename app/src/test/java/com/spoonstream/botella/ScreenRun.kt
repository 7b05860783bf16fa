package com.spoonstream.botella

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The README's start command, not a test (surefire runs it only when named): it plays the device and
 * the user. It runs one screen (-Dscreen, the launcher by default) with -Dextras (k=v,...), with the
 * backend stand-in running, follows the steps of -Dsteps (tap ID, type ID TEXT, pick ID ROW, back,
 * wait MS), then prints the texts on screen and writes a PNG of it (-Dpng).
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
            val intent = System.getProperty("screen")?.takeIf { it.isNotBlank() }
                ?.let { Intent().setClassName(app, it) }
                ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            System.getProperty("extras").orEmpty().split(',').filter { '=' in it }.forEach {
                val (key, value) = it.split('=', limit = 2)
                if (value == "true" || value == "false") intent.putExtra(key, value.toBoolean()) else intent.putExtra(key, value)
            }
            open(intent)
            System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() }.orEmpty()
                .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
                .forEach { step(it.split(' ', limit = 3)) }
            val decor = screens.last().get().window.decorView
            println("Screen: " + screens.last().get().javaClass.name)
            texts(decor).forEach { println("  $it") }
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val png = File(System.getProperty("png")?.takeIf { it.isNotBlank() } ?: "target/screen.png").absoluteFile
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG: $png")
        } finally {
            Backend.stop()
        }
    }

    private fun step(words: List<String>) {
        val activity = screens.last().get()
        println("> " + words.joinToString(" "))
        when (words[0]) {
            "tap" -> find(activity, words[1]).performClick()
            "type" -> (find(activity, words[1]) as EditText).setText(words.getOrElse(2) { "" })
            "pick" -> when (val list = find(activity, words[1])) {
                is RecyclerView -> {
                    list.scrollToPosition(words[2].toInt())
                    settle()
                    list.findViewHolderForAdapterPosition(words[2].toInt())!!.itemView.performClick()
                }
                is AdapterView<*> -> list.performItemClick(list.getChildAt(words[2].toInt()), words[2].toInt(), 0)
                else -> error("${words[1]} is not a list")
            }
            "back" -> activity.onBackPressed()
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(words[1].toLong()))
            else -> error("unknown step: ${words[0]}")
        }
        settle()
    }

    private fun find(activity: Activity, idName: String): View {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        return activity.findViewById(id) ?: error("no view $idName on ${activity.javaClass.simpleName}")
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

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
