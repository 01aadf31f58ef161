/*
 * Robolectric tests of the screen's reset, instructions and help controls. withStoredData leaves a
 * stored profile and a prepared package for the FakeTv's identifier. The reset tests go through
 * the confirmation dialog and check that both files are removed, or kept when the dialog is
 * cancelled, and what the scan that follows shows.
 */
package com.oblalor.tizeninstaller

import android.content.DialogInterface
import android.view.View
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.FakeTv

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    private val tv = FakeTv("127.0.0.2", "Living Room", "QE55Q60", true, "127.0.0.1", "6.5", "LIVING000001").start()

    @After
    fun stop() = tv.close()

    private fun withStoredData(): Pair<MainActivity, List<File>> {
        val activity = startApp()
        storeProfile(activity, "LIVING000001")
        // The content is irrelevant; only whether the file exists is checked.
        val prepared = File(activity.filesDir, "prepared/LIVING000001.wgt").apply { parentFile!!.mkdirs(); writeText("signed") }
        // storeProfile is expected to have written profile.json at this path, and both files are
        // returned for the existence checks.
        return activity to listOf(File(activity.filesDir, "profiles/LIVING000001/profile.json"), prepared)
    }

    @Test
    fun resetRemovesCertificatesAndPackagesThenScansAgain() {
        val (activity, files) = withStoredData()
        activity.binding.refreshButton.performClick()
        val dialog = latestDialog()
        assertTrue(dialog.message().startsWith("Будут удалены сертификаты телевизоров"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.awaitIdle()
        assertTrue(files.none { it.exists() })
        assertEquals("Данные установщика сброшены", activity.binding.statusText.text.toString())
        // The scan after the reset finds the one running FakeTv again.
        assertEquals(1, activity.devices.size)
    }

    @Test
    fun resetWithNoTvStillRemovesTheData() {
        val (activity, files) = withStoredData()
        // The TV is closed before the reset, so the data is still removed but the scan afterwards
        // finds nothing.
        tv.close()
        activity.binding.refreshButton.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.awaitIdle()
        assertTrue(files.none { it.exists() })
        assertEquals("Samsung TV в локальной сети не найден.", activity.binding.statusText.text.toString())
    }

    @Test
    fun cancellingTheResetKeepsTheData() {
        val (activity, files) = withStoredData()
        activity.binding.refreshButton.performClick()
        // Cancelling leaves both files and the listed TV untouched.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        activity.awaitIdle()
        assertTrue(files.all { it.exists() })
        assertEquals(1, activity.devices.size)
    }

    @Test
    fun detailsButtonShowsAndHidesTheInstructions() {
        val activity = startApp()
        val button = activity.binding.instructionsButton
        button.performClick()
        assertEquals(View.VISIBLE, activity.binding.instructionPanel.visibility)
        assertEquals(activity.getString(R.string.button_hide_instructions), button.text.toString())
        // Robolectric's shadow records which drawable resource the icon came from, so the chevron
        // and info icons can be told apart.
        assertEquals(R.drawable.ic_chevron_up, shadowOf(button.icon).createdFromResId)
        button.performClick()
        assertEquals(View.GONE, activity.binding.instructionPanel.visibility)
        assertEquals(activity.getString(R.string.button_instructions), button.text.toString())
        assertEquals(R.drawable.ic_info_circle, shadowOf(button.icon).createdFromResId)
    }

    @Test
    fun helpShowsTheInfoDialog() {
        val activity = startApp()
        activity.binding.helpButton.performClick()
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.info_message), dialog.message())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog can close after the click returns, so the test waits for it instead of
        // asserting at once.
        waitUntil { !dialog.isShowing }
    }
}
