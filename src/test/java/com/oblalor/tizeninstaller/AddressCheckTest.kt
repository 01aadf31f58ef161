package com.oblalor.tizeninstaller

import android.view.inputmethod.EditorInfo
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The address check accepts only private addresses, so its TV stand-in runs at 10.213.0.2 inside a
 * network namespace that this test makes (needs root and iproute2), joined to this machine by veth.
 */
@RunWith(RobolectricTestRunner::class)
class AddressCheckTest {
    companion object {
        private const val NS = "tizen-tv-test"
        private var tv: Process? = null

        private fun ip(vararg args: String) {
            val process = ProcessBuilder(listOf("ip") + args).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            check(process.waitFor() == 0) { "ip ${args.joinToString(" ")}: $output" }
        }

        @BeforeClass
        @JvmStatic
        fun network() {
            runCatching { ip("netns", "del", NS) }
            ip("netns", "add", NS)
            ip("link", "add", "tizen-host", "type", "veth", "peer", "name", "tizen-tv")
            ip("link", "set", "tizen-tv", "netns", NS)
            ip("addr", "add", "10.213.0.1/24", "dev", "tizen-host")
            ip("link", "set", "tizen-host", "up")
            ip("netns", "exec", NS, "ip", "addr", "add", "10.213.0.2/24", "dev", "tizen-tv")
            ip("netns", "exec", NS, "ip", "link", "set", "tizen-tv", "up")
            ip("netns", "exec", NS, "ip", "link", "set", "lo", "up")
            val java = File(System.getProperty("java.home"), "bin/java").path
            tv = ProcessBuilder(
                "ip", "netns", "exec", NS, java, "-cp", System.getProperty("java.class.path"), "standin.FakeTv",
                "--tv", "ip=10.213.0.2,name=Kitchen TV,model=UE32T5300,devmode=1,devip=10.213.0.1,platform=5.5,duid=KITCHEN00003"
            ).redirectErrorStream(true).start()
            tv!!.inputStream.bufferedReader().readLine()
        }

        @AfterClass
        @JvmStatic
        fun cleanUp() {
            tv?.destroy()
            tv?.waitFor()
            runCatching { ip("netns", "del", NS) }
        }
    }

    @Test
    fun typedAddressOfATvSelectsIt() {
        val activity = startApp()
        activity.binding.addressInput.setText(" 10.213.0.2 ")
        activity.binding.addressInput.onEditorAction(EditorInfo.IME_ACTION_GO)
        activity.awaitIdle()
        assertEquals("10.213.0.2", activity.selectedTv?.ip)
        assertEquals("10.213.0.2", activity.binding.addressInput.text.toString())
        assertEquals("Kitchen TV", activity.row("Kitchen TV").text(R.id.device_name))
        assertEquals(activity.getString(R.string.device_ready), activity.row("Kitchen TV").text(R.id.device_status))
        assertTrue(activity.binding.installButton.isEnabled)
    }

    @Test
    fun failedCheckEndsOnTheHelpStageWithItsError() {
        val activity = startApp()
        activity.binding.addressInput.setText("10.213.0.3")
        activity.binding.checkButton.performClick()
        activity.awaitIdle()
        assertEquals(activity.getString(R.string.stage_direct_server), activity.binding.title.text.toString())
        assertTrue(activity.binding.statusText.text.contains("10.213.0.3"))
        assertTrue(activity.binding.checkButton.isEnabled)
    }
}
