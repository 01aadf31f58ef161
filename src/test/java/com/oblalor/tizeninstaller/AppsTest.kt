package com.oblalor.tizeninstaller

import android.view.View
import app.flow.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screen.AppActionClickListener
import standin.FakeTv

@RunWith(RobolectricTestRunner::class)
class AppsTest {
    private val tv = FakeTv("127.0.0.2", "Living Room", "QE55Q60", true, "127.0.0.1", "6.5", "LIVING000001")
        .addApp("vUf39tzQ3s.UseeTv", "UseeTv", "2.1.0", true)
        .addApp("org.tizen.browser", "Browser", "6.5.0", false)
        .start()
    private val emptyTv = FakeTv("127.0.0.3", "Empty TV", "UE43", true, "127.0.0.1", "6.0", "EMPTY0000001").start()

    @After
    fun stop() {
        tv.close()
        emptyTv.close()
    }

    private fun openPanel(): MainActivity {
        val activity = startApp()
        activity.row("Living Room").click(R.id.apps_toggle)
        activity.awaitIdle()
        return activity
    }

    private fun MainActivity.appRows(): List<View> {
        val list = row("Living Room").findViewById<android.widget.LinearLayout>(R.id.apps_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun panelListsTheTvsAppsAndClosesOnSecondPress() {
        val activity = openPanel()
        val rows = activity.appRows()
        assertEquals(listOf("UseeTv", "Browser"), rows.map { it.text(R.id.app_item_name) })
        assertEquals("Пользовательское • v2.1.0 • vUf39tzQ3s.UseeTv", rows[0].text(R.id.app_item_meta))
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.uninstall_button).visibility)
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.uninstall_button).visibility)
        activity.row("Living Room").click(R.id.apps_toggle)
        assertEquals(View.GONE, activity.row("Living Room").findViewById<View>(R.id.apps_panel).visibility)
        activity.row("Empty TV").click(R.id.apps_toggle)
        activity.awaitIdle()
        assertEquals(activity.getString(R.string.apps_empty), activity.row("Empty TV").text(R.id.apps_message))
    }

    @Test
    fun refreshReadsTheListAgain() {
        val activity = openPanel()
        tv.addApp("AbCdE12345.Weather", "Weather", "1.0.0", true)
        activity.row("Living Room").click(R.id.apps_refresh)
        activity.awaitIdle()
        assertEquals(3, activity.appRows().size)
        assertEquals("Weather", activity.appRows()[2].text(R.id.app_item_name))
    }

    @Test
    fun launchStartsTheAppOnTheTv() {
        val activity = openPanel()
        activity.appRows()[0].click(R.id.launch_button)
        activity.awaitIdle()
        assertEquals(listOf("vUf39tzQ3s.UseeTv"), tv.launched())
        assertEquals(activity.getColor(Status.SUCCESS.colorRes), activity.binding.statusText.currentTextColor)
    }

    @Test
    fun deleteRemovesOnlyWhatTheTvLetsGo() {
        val activity = openPanel()
        activity.appRows()[0].click(R.id.uninstall_button)
        activity.awaitIdle()
        assertEquals(listOf("org.tizen.browser"), tv.apps().map { it.id() })
        assertEquals(listOf("Browser"), activity.appRows().map { it.text(R.id.app_item_name) })
        assertEquals("UseeTv удалено с телевизора", activity.binding.statusText.text.toString())

        val browser = activity.loadedApps!!.single()
        val row = activity.appRows()[0]
        AppActionClickListener(activity, browser, holder.InstalledAppHolder(row as android.widget.LinearLayout,
            row.findViewById(R.id.app_item_meta), row.findViewById(R.id.app_item_name),
            row.findViewById(R.id.launch_button), row.findViewById(R.id.uninstall_button)), 1).onClick(null)
        activity.awaitIdle()
        assertEquals("Система не разрешает удалить это приложение.", activity.binding.statusText.text.toString())
        assertEquals(1, tv.apps().size)
    }

    @Test
    fun droppedConnectionShowsItsErrorInThePanel() {
        val activity = openPanel()
        tv.setDropConnections(true)
        activity.row("Living Room").click(R.id.apps_refresh)
        activity.awaitIdle()
        val message = activity.row("Living Room").findViewById<android.widget.TextView>(R.id.apps_message)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(activity.appsError, message.text.toString())
        assertEquals(activity.appsError, activity.binding.statusText.text.toString())
        assertTrue(activity.binding.scanButton.isEnabled)
        assertFalse(activity.loadingApps)
    }
}
