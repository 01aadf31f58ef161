/*
 * Plain JUnit tests of the SDB-side helpers: parsing the two app-list formats a TV prints,
 * refusing corrupt CNXN replies from a local socket server, deciding which failures Retries
 * repeats, and reading a DUID from command output.
 */
package com.oblalor.tizeninstaller

import app.tv.Retries
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import sdb.SdbConnection
import util.ByteUtils

class SdbTest {
    @Test
    fun vdAppListBlocksBecomeApps() {
        // Blocks are separated by dashed lines. The second block has an empty title and no
        // version, and the trailing count and timing lines are not apps.
        val output = "\t-------------------------------------------------\n" +
            "\tapp_tizen_id   = vUf39tzQ3s.UseeTv\n\tapp_title      = UseeTv\n\tapp_version    = 2.1.0\n\tapp_type       = user\n\tapp_removable  = 1\n" +
            "\t-------------------------------------------------\n" +
            "\tapp_tizen_id   = org.tizen.browser\n\tapp_title      = \n\tapp_type       = system\n\tapp_removable  = 0\n" +
            "\t-------------------------------------------------\n\tapps count : 2\n\tspend time for wascmd is [12]ms\n"
        val apps = ByteUtils.parseVdAppList(output)
        assertEquals(listOf("vUf39tzQ3s.UseeTv", "org.tizen.browser"), apps.map { it.id })
        // An empty title falls back to the app id.
        assertEquals(listOf("UseeTv", "org.tizen.browser"), apps.map { it.name })
        // app_removable 1 and 0 become canUninstall true and false.
        assertEquals(listOf(true, false), apps.map { it.canUninstall })
        // The package id is the part of the app id before the dot.
        assertEquals("vUf39tzQ3s", apps[0].packageId)
        assertEquals("2.1.0", apps[0].version)
    }

    @Test
    fun appListLinesBecomeAppsAndBadIdsAreDropped() {
        val output = "Application List for user 5001\nUser's Application \n Name \t AppID \n=====\n" +
            "'UseeTv'\t'vUf39tzQ3s.UseeTv'\n'  '\t'org.tizen.browser'\n'Evil'\t'x;rm -rf'\n=====\n"
        // Each app is a line of 'name', a tab and 'id' between the ===== rules. A blank name falls
        // back to the id, and x;rm -rf, which is not a valid app id, is dropped.
        val apps = ByteUtils.parseAppList(output)
        assertEquals(listOf("vUf39tzQ3s.UseeTv", "org.tizen.browser"), apps.map { it.id })
        assertEquals(listOf("UseeTv", "org.tizen.browser"), apps.map { it.name })
        // This format carries no removable flag, and canUninstall is false for it.
        assertFalse(apps[0].canUninstall)
    }

    @Test
    fun corruptPacketsAreRefused() {
        // With corrupt true the checksum is correct but the magic equals CNXN instead of its
        // bitwise inverse. With false the magic is correct but the checksum is one too high. Both
        // replies must be refused.
        for (corrupt in listOf(true, false)) {
            // SdbConnection connects to port 26101 at the given address, and a backlog of 1 is
            // enough for the single client.
            ServerSocket(26101, 1, InetAddress.getByName("127.0.0.5")).use { server ->
                thread {
                    server.accept().use { socket ->
                        socket.getInputStream().read(ByteArray(31))
                        val data = "device::\u0000".toByteArray()
                        // Six little-endian ints make up the 24-byte header: command, version
                        // 0x01000000, maximum data 4096, data length, checksum and magic, followed
                        // by the data.
                        val packet = ByteBuffer.allocate(24 + data.size).order(ByteOrder.LITTLE_ENDIAN)
                            .putInt(SdbConnection.CNXN).putInt(0x01000000).putInt(4096).putInt(data.size)
                            .putInt(ByteUtils.checksum(data) + if (corrupt) 0 else 1)
                            .putInt(if (corrupt) SdbConnection.CNXN else SdbConnection.CNXN.inv()).put(data).array()
                        socket.getOutputStream().write(packet)
                        // Keeps the socket open long enough for the client to read the reply.
                        Thread.sleep(200)
                    }
                }
                val error = assertThrows(IllegalStateException::class.java) { SdbConnection("127.0.0.5") }
                // The packet check throws IllegalArgumentException, which the constructor wraps in
                // IllegalStateException.
                assertTrue(error.cause is IllegalArgumentException)
            }
        }
    }

    @Test
    fun onlyNetworkFailuresAreRetried() {
        // A wrapped SocketTimeoutException counts as a network failure, so the cause is examined
        // too.
        assertTrue(Retries.shouldRetry(IllegalStateException("SDB", SocketTimeoutException())))
        assertTrue(Retries.shouldRetry(IOException("reset")))
        assertFalse(Retries.shouldRetry(IllegalArgumentException("Система не разрешает удалить это приложение.")))
        // Without a duid: line there is no DUID; with one, the text after the colon is returned.
        assertNull(ByteUtils.extractDuid("sh: getduid: not found"))
        assertEquals("ABCDEF0123456", ByteUtils.extractDuid("cpu_arch:armv7\nduid:ABCDEF0123456\n"))
    }
}
