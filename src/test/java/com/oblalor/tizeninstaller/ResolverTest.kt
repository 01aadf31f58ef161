package com.oblalor.tizeninstaller

import network.AddressResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.FakeTv

@RunWith(RobolectricTestRunner::class)
class ResolverTest {
    @Test
    fun aTvIsReadyOnlyWithDeveloperModeOnForThisPhone() {
        val resolver = AddressResolver(RuntimeEnvironment.getApplication())
        FakeTv("127.0.0.2", "Ready", "M", true, "127.0.0.1", "6.5", "READY0000001").start().use {
            val tv = resolver.resolve("127.0.0.2", true)
            assertTrue(tv.ready)
            assertNull(tv.setupIssue)
            assertEquals("6.5", tv.platformVersion)
        }
        // With Developer Mode off, no platform version is reported and the setup issue names
        // Developer Mode.
        FakeTv("127.0.0.2", "Off", "M", false, "127.0.0.1", "6.5", "OFF000000001").start().use {
            val tv = resolver.resolve("127.0.0.2", true)
            assertEquals(false, tv.developerMode)
            assertFalse(tv.ready)
            assertTrue(tv.setupIssue!!.contains("Developer Mode"))
            assertNull(tv.platformVersion)
        }
        FakeTv("127.0.0.2", "Other", "M", true, "127.0.0.7", "6.5", "OTHER0000001").start().use {
            val tv = resolver.resolve("127.0.0.2", false)
            assertEquals(false, tv.hostIpMatches)
            assertTrue(tv.setupIssue!!.contains("127.0.0.7"))
        }
        // With every TV closed, resolveName finds nothing and gives null.
        assertNull(resolver.resolveName("127.0.0.2", false))
    }
}
