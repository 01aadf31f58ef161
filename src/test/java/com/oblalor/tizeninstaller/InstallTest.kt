/*
 * Robolectric tests that run the whole install flow of MainActivity against a FakeTv listening on
 * a loopback address. readyToInstall stores a profile for the TV's identifier, swaps the
 * activity's package loader for a generated 1.2.0 package and selects the TV's row, so each test
 * only has to press Install and wait for the activity to go idle. The tests then read the screen
 * texts, the launches, files and apps the TV recorded, and the package kept in the app's files
 * directory.
 */
package com.oblalor.tizeninstaller

import android.content.DialogInterface
import android.view.View
import app.flow.Status
import java.io.File
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.FakeTv
import wgt.WgtParser

@RunWith(RobolectricTestRunner::class)
class InstallTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * JUnit builds a new test instance for each test, so each test gets its own started FakeTv.
     * The arguments give its address, name, model, Developer Mode on, the host address it reports,
     * its Tizen version and the identifier under which the profile and the prepared package are
     * stored.
     */
    private val tv = FakeTv("127.0.0.2", "Living Room", "QE55Q60", true, "127.0.0.1", "6.5", "LIVING000001").start()

    @After
    fun stop() = tv.close()

    private fun readyToInstall(): MainActivity {
        val activity = startApp()
        storeProfile(activity, "LIVING000001")
        val wgt = testPackage(folder.root, "1.2.0")
        // Replaces the loader so the install works on the generated package instead of whatever
        // the activity loads by default.
        activity.installer.loadPackage = { wgt }
        activity.row("Living Room").click(R.id.device_header)
        return activity
    }

    @Test
    fun installPushesAReSignedPackageThatTheTvRuns() {
        val activity = readyToInstall()
        activity.binding.installButton.performClick()
        activity.awaitIdle()
        assertEquals(activity.getString(R.string.stage_installed_title), activity.binding.title.text.toString())
        assertEquals("OblaLor установлен и запущен на Living Room.", activity.binding.subtitle.text.toString())
        assertEquals("OblaLor установлен и запущен", activity.binding.statusText.text.toString())
        assertEquals(100, activity.binding.progressIndicator.progress)
        // The TV records each launched application id, and exactly one launch of the package's id
        // is expected.
        assertEquals(listOf("ZFU3sRefHz.OblaLor30"), tv.launched())
        val pushed = tv.files()["/home/owner/share/tmp/sdk_tools/oblalor.wgt"]!!
        val prepared = File(activity.filesDir, "prepared/LIVING000001.wgt")
        // The re-signed package kept under prepared/ and named by the TV's identifier must be byte
        // for byte what was pushed.
        assertTrue(prepared.readBytes().contentEquals(pushed))
        assertTrue(pushed.size > 1420) // several DATA chunks, each waiting for the TV's OKAY
        // Re-signing adds the distributor signature entry signature1.xml to the archive.
        assertTrue(ZipFile(prepared).getEntry("signature1.xml") != null)
    }

    @Test
    fun anInstalledAppIsReplacedAfterTheDialog() {
        // The TV already holds the same application id at 1.0.0, so installing asks for
        // confirmation first, and after the positive button the stored version becomes 1.2.0.
        tv.addApp("ZFU3sRefHz.OblaLor30", "OblaLor", "1.0.0", true)
        val activity = readyToInstall()
        activity.binding.installButton.performClick()
        activity.awaitIdle()
        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.replace_message), dialog.message())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.awaitIdle()
        assertEquals("1.2.0", tv.apps().single { it.id() == "ZFU3sRefHz.OblaLor30" }.version())
        assertEquals(activity.getColor(Status.SUCCESS.colorRes), activity.binding.statusText.currentTextColor)
    }

    @Test
    fun aFileTheTvRefusesStopsTheInstall() {
        // With storage full the TV refuses the pushed file, its error text is shown after the
        // fixed prefix, and no app gets installed.
        tv.setStorageFull(true)
        val activity = readyToInstall()
        activity.binding.installButton.performClick()
        activity.awaitIdle()
        assertEquals("Телевизор не принял файл: No space left on device", activity.binding.statusText.text.toString())
        assertEquals(activity.getColor(Status.ERROR.colorRes), activity.binding.statusText.currentTextColor)
        assertTrue(tv.apps().isEmpty())
    }

    @Test
    fun aPackageThatFailsVerificationStopsTheInstall() {
        val activity = readyToInstall()
        val unknownAuthor = testPackage(folder.root).file
        // loadVerified rejects the generated package because its author certificate is not a
        // trusted one. All of its refusal messages in PackageTest name OblaLor, which the contains
        // check below relies on.
        activity.installer.loadPackage = { WgtParser.loadVerified(unknownAuthor, "test") }
        activity.binding.installButton.performClick()
        activity.awaitIdle()
        assertTrue(activity.binding.statusText.text.contains("OblaLor"))
        assertEquals(activity.getColor(Status.ERROR.colorRes), activity.binding.statusText.currentTextColor)
        // After a failed verification the install button is enabled again, the progress bar stays
        // visible and nothing reached the TV.
        assertTrue(activity.binding.installButton.isEnabled)
        assertEquals(View.VISIBLE, activity.binding.progressIndicator.visibility)
        assertTrue(tv.files().isEmpty())
    }
}
