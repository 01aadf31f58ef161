package com.oblalor.tizeninstaller

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.FakeTv

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val tvs = listOf(
        FakeTv("127.0.0.2", "Zeta TV", "QE55Q60", true, "127.0.0.1", "6.5", "ZETA00000001"),
        FakeTv("127.0.0.3", "Alpha TV", "UE43AU7100", true, "127.0.0.9", "6.0", "ALPHA0000002"),
    ).onEach { it.start() }

    @After
    fun stop() = tvs.forEach { it.close() }

    @Test
    fun scanShowsEachTvSortedByNameWithItsState() {
        val activity = startApp()
        val rows = (0 until activity.binding.deviceList.childCount).map { activity.binding.deviceList.getChildAt(it) }
        // Rows are sorted by name, so Alpha comes first although its address is higher.
        assertEquals(listOf("Alpha TV", "Zeta TV"), rows.map { it.text(R.id.device_name) })
        // No-break spaces and word joiners keep Host PC and its address on one line when the text
        // wraps.
        assertEquals("127.0.0.2 • Tizen 6.5 • QE55Q60 • Host\u00a0PC:\u00a0127.\u20600.\u20600.\u20601", rows[1].text(R.id.device_details))
        assertEquals(activity.getString(R.string.device_ready), rows[1].text(R.id.device_status))
        // No version follows Tizen for the wrong-host TV, so only the prefix is checked.
        assertTrue(rows[0].text(R.id.device_details).startsWith("127.0.0.3 • Tizen • UE43AU7100"))
        assertEquals(activity.getString(R.string.device_wrong_host), rows[0].text(R.id.device_status))
    }

    @Test
    fun rowClickSelectsTheTvAndTellsItsState() {
        val activity = startApp()
        activity.row("Zeta TV").click(R.id.device_header)
        // Selecting a ready TV enables Install; selecting the wrong-host TV disables it and the
        // status names the host address that TV reports.
        assertEquals("Телевизор готов к установке", activity.binding.statusText.text.toString())
        assertTrue(activity.binding.installButton.isEnabled)
        activity.row("Alpha TV").click(R.id.device_header)
        assertEquals("127.0.0.3", activity.selectedTv?.ip)
        assertTrue(activity.binding.statusText.text.contains("127.0.0.9"))
        assertTrue(!activity.binding.installButton.isEnabled)
    }

    @Test
    fun addressCheckRefusesWhatIsNotAPrivateIpv4Address() {
        val activity = startApp()
        // Each input fails a different rule: only three parts, a public address, an empty part,
        // 300 above 255, 172.32 just past the 172.16 to 172.31 private block, and a host name.
        for (typed in listOf("10.0.0", "8.8.8.8", "10..0.1", "192.168.1.300", "172.32.0.1", "tv.local")) {
            activity.binding.addressInput.setText(typed)
            activity.binding.checkButton.performClick()
            assertEquals(typed, activity.getString(R.string.invalid_address), activity.binding.statusText.text.toString())
            // The typed value labels the failing case in the assertion message, and no background
            // job may start for a refused address.
            assertNull(typed, activity.activeJob)
        }
    }

    @Test
    fun emptyScanEndsOnTheNotFoundStage() {
        // Closes both TVs before the app starts, so the scan finds nothing.
        stop()
        val activity = startApp()
        activity.binding.scanButton.performClick()
        activity.awaitIdle()
        assertEquals(activity.getString(R.string.stage_direct_server), activity.binding.title.text.toString())
        assertEquals("Samsung TV в локальной сети не найден.", activity.binding.statusText.text.toString())
        assertEquals(activity.getColor(R.color.status_error), activity.binding.statusText.currentTextColor)
        assertEquals(View.VISIBLE, activity.binding.helpButton.visibility)
        assertTrue(activity.binding.scanButton.isEnabled)
    }

    @Test
    fun failedScanEndsOnTheHelpStageWithItsError() {
        System.setProperty("tizen.scan.networks", "127.0.0.1/none")
        try {
            val activity = startApp()
            assertEquals(activity.getString(R.string.stage_direct_server), activity.binding.title.text.toString())
            assertEquals(activity.getColor(R.color.status_error), activity.binding.statusText.currentTextColor)
            assertTrue(activity.binding.scanButton.isEnabled)
        } finally {
            System.setProperty("tizen.scan.networks", "127.0.0.1/24")
        }
    }
}
