package com.oblalor.tizeninstaller

import android.view.View
import app.flow.Status
import app.oauth.OAuthCallbackServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.util.Base64
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.DistributorServerStandIn
import standin.FakeTv
import standin.SamsungAccountStandIn

@RunWith(RobolectricTestRunner::class)
class CertificateTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val tv = FakeTv("127.0.0.2", "Living Room", "QE55Q60", true, "127.0.0.1", "6.5", "LIVING000001").start()
    private val server = DistributorServerStandIn()

    @After
    fun stop() {
        tv.close()
        server.close()
        System.clearProperty("tizen.distributor.server")
    }

    /** Starts an install on a TV without a profile and waits for the sign-in page to open. */
    private fun signInStarted(serverAddress: String = server.baseUrl()): Pair<MainActivity, String> {
        System.setProperty("tizen.distributor.server", serverAddress)
        val activity = startApp()
        val wgt = testPackage(folder.root)
        activity.installer.loadPackage = { wgt }
        activity.row("Living Room").click(R.id.device_header)
        activity.binding.installButton.performClick()
        var opened: android.content.Intent? = null
        waitUntil { opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; opened != null }
        assertEquals(View.VISIBLE, activity.binding.authButton.visibility)
        return activity to opened!!.dataString!!
    }

    private fun callback(path: String): Int =
        (URL("http://127.0.0.1:4794$path").openConnection() as HttpURLConnection).run { responseCode.also { disconnect() } }

    @Test
    fun signInGetsTheCertificateAndTheInstallGoesOn() {
        val (activity, url) = signInStarted()
        assertEquals(200, callback("/signin/callback?state=1"))
        assertEquals(404, callback("/elsewhere"))
        assertEquals(200, SamsungAccountStandIn("token-1", "user-1", "user@example.com").signIn(url))
        activity.awaitIdle()
        assertEquals("OblaLor установлен и запущен", activity.binding.statusText.text.toString())
        assertEquals(View.GONE, activity.binding.authButton.visibility)
        assertEquals(listOf("/apis/v1/distributors", "/apis/v3/distributors"), server.paths)
        val profile = JSONObject(File(activity.filesDir, "profiles/LIVING000001/profile.json").readText())
        val sealed = Base64.getDecoder().decode(profile.getString("password"))
        assertEquals(12, sealed[0].toInt())
        assertEquals(1 + 12 + 32 + 16, sealed.size)
        val password = activity.installer.profileStore.password(activity.installer.profileStore.load("LIVING000001")!!)
        val p12 = KeyStore.getInstance("PKCS12", "BC")
        p12.load(ByteArrayInputStream(Base64.getDecoder().decode(profile.getString("distributorP12"))), password.toCharArray())
        assertEquals(2, p12.getCertificateChain("UserCertificate").size)
        assertEquals(listOf("ZFU3sRefHz.OblaLor30"), tv.launched())
    }

    @Test
    fun aRefusedCertificateEndsAsAnError() {
        val (activity, url) = signInStarted(server.baseUrl() + "/refusing")
        SamsungAccountStandIn("token-1", "user-1", "user@example.com").signIn(url)
        activity.awaitIdle()
        assertTrue(activity.binding.statusText.text.startsWith("Samsung отклонил выпуск сертификата (404)"))
        assertNull(activity.installer.profileStore.load("LIVING000001"))
    }

    @Test
    fun theAuthButtonCancelsTheSignIn() {
        val (activity, _) = signInStarted()
        activity.binding.authButton.performClick()
        activity.awaitIdle()
        assertEquals("Вход в Samsung Account отменён.", activity.binding.statusText.text.toString())
        assertEquals(activity.getColor(Status.ERROR.colorRes), activity.binding.statusText.currentTextColor)
        assertTrue(activity.binding.scanButton.isEnabled)
    }

    @Test
    fun callbackAccountComesFromQueryJsonOrBody() {
        val server = OAuthCallbackServer(RuntimeEnvironment.getApplication())
        assertEquals("t1", OAuthCallbackServer.resolveAccount(server, "/signin/callback?access_token=t1&userId=u1&email=a%40b.c", "")!!.accessToken)
        val json = java.net.URLEncoder.encode("""{"access_token":"t2","user_id":"u2","inputEmailID":"e@x"}""", "UTF-8")
        assertEquals("e@x", OAuthCallbackServer.resolveAccount(server, "/signin/callback?code=$json", "")!!.email)
        assertEquals("u3", OAuthCallbackServer.resolveAccount(server, "/signin/callback", "accessToken=t3&user_id=u3")!!.userId)
        assertNull(OAuthCallbackServer.resolveAccount(server, "/signin/callback?state=1", ""))
    }
}
