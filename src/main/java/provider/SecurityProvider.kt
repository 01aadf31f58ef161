/*
 * Acts as a crypto factory, a profile-result logger and a no-op session and logger sink, switching
 * behavior on the integer variant given at construction. Every crypto getter returns a JCA
 * instance from the platform's default provider when variant is 13, and asks for the "BC" provider
 * by name otherwise. The result and diagnostic methods write to the Android log unless variant is
 * 7. The companion holds stateless helpers: a multipart upload of a certificate signing request
 * over HttpURLConnection, a style-attribute reader that builds a variant 11 instance, and a
 * two-point Path builder.
 */
package provider

import runtime.Checks
import app.crypto.CryptoProvider
import app.device.SamsungAuth
import app.logging.AttributeReader
import org.slf4j.helpers.NOPLogger as NopLogger
import app.profile.ResultListener
import app.res.Styleables
import app.session.Session
import app.session.SessionListener
import com.google.android.material.shape.ShapeAppearanceModel as ShapeModel
import org.slf4j.Logger

import android.content.Context
import android.graphics.Path
import android.graphics.Rect
import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.util.LinkedHashMap

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory

import org.slf4j.ILoggerFactory

class SecurityProvider (val variant: Int) : CryptoProvider, ResultListener, SessionListener, ILoggerFactory {

    /**
     * The view is not read; this builds variant 12, which takes the "BC" branch of every crypto
     * getter and logs results because it is not 7.
     */
    constructor(view: RecyclerView) : this(12)

    companion object {

        // Sends one multipart POST and returns the raw response body, throwing
        // IllegalStateException for any status outside 200..299 and IOException from the
        // connection itself.
        @JvmStatic
        @Throws(IOException::class)
        fun uploadCsr(url: String, csr: String, auth: SamsungAuth, fields: LinkedHashMap<String, String>): ByteArray {
            // nanoTime keeps the boundary distinct between calls, so field values are unlikely to
            // contain it.
            val boundary = "SampleApp-${System.nanoTime()}"
            val connection = (URL(url).openConnection() as HttpURLConnection) .apply {
                requestMethod = "POST"
                connectTimeout = 15_000
                readTimeout = 30_000
                doOutput = true
                // Redirects are not followed, so a 3xx arrives as a non-2xx code and ends in the
                // exception below.
                instanceFollowRedirects = false
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            }

            return try {
                // Part order is access_token, user_id, the extra fields in the map's insertion
                // order, then the csr file part. The use block closes the stream, finishing the
                // request body before responseCode is read.
                connection.outputStream.buffered().use { output ->
                    writeFormField(output, boundary, "access_token", auth.accessToken)
                    writeFormField(output, boundary, "user_id", auth.userId)
                    fields.forEach { (key, value) ->
                        writeFormField(output, boundary, key, value)
                    }

                    // The CSR goes as a file part named "csr" with an octet-stream type, and the
                    // closing boundary gets the extra "--" suffix that ends the multipart body.
                    output.write(
                        "--$boundary\r\nContent-Disposition: form-data; name=\"csr\"; filename=\"certificate.csr\"\r\nContent-Type: application/octet-stream\r\n\r\n"
                            .toByteArray(Charsets.UTF_8)
                    )
                    output.write(csr.toByteArray(Charsets.UTF_8))
                    output.write("\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8))
                }

                val responseCode = connection.responseCode

                // A 2xx reads inputStream; anything else reads errorStream, which can be null,
                // giving an empty array. The buffer starts at least at DEFAULT_BUFFER_SIZE even
                // when available() reports 0.
                val bodyBytes =
                    (if (responseCode in 200..299) connection.inputStream else connection.errorStream).use { input ->
                    if (input == null) ByteArray(0)
                    else
                       ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, input.available())).apply { input.copyTo(this) } .toByteArray()
                }

                // The message joins the status code and the trimmed body text, so a 403 with an
                // empty body still names 403.
                if (responseCode !in 200..299) {
                    throw IllegalStateException(
                        ("Samsung отклонил выпуск сертификата (" +
                                responseCode.toString() + "). " + bodyBytes.toString(Charsets.UTF_8).trim()).trim()
                    )
                }

                bodyBytes
            } finally {
                // Runs on success and on every throw, so the connection is released either way.
                connection.disconnect()
            }
        }

        /**
         * Writes one plain multipart form field.
         */
        @JvmStatic
        fun writeFormField(stream: BufferedOutputStream, boundary: String, name: String, value: String) {
            // Emits the boundary line, the Content-Disposition header with the field name, a blank
            // line, then the value and CRLF, with no Content-Type; for name "user_id" the header
            // reads form-data; name="user_id".
            stream.write(
                "--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n".toByteArray(Charsets.UTF_8)
            )
        }

        // The styleResId must be nonzero, as the Checks call requires. The returned provider
        // always has variant 11, whatever the attributes hold.
        @JvmStatic
        fun fromStyleResource(context: Context, styleResId: Int): SecurityProvider {
            Checks.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0)
            val styledAttributes =
                context.obtainStyledAttributes(styleResId, Styleables.calendarItem)
            // Attribute indices follow Styleables.calendarItem: left is 0, right is 1, top is 2
            // and bottom is 3, so the Rect gets them in left, top, right, bottom order. Missing
            // values default to 0.
            val insetLeft = styledAttributes.getDimensionPixelOffset(0, 0)
            val insetTop = styledAttributes.getDimensionPixelOffset(2, 0)
            val insetRight = styledAttributes.getDimensionPixelOffset(1, 0)
            val insetBottom = styledAttributes.getDimensionPixelOffset(3, 0)
            val insets =
                Rect(insetLeft, insetTop, insetRight, insetBottom)
            AttributeReader.read(context, styledAttributes, 4)
            AttributeReader.read(context, styledAttributes, 9)
            AttributeReader.read(context, styledAttributes, 7)
            styledAttributes.getDimensionPixelSize(8, 0)
            val itemTextAppearanceDay =
                styledAttributes.getResourceId(5, 0)
            val itemTextAppearanceMonth =
                styledAttributes.getResourceId(6, 0)
            ShapeModel.builder(context, itemTextAppearanceDay, itemTextAppearanceMonth).build()
            styledAttributes.recycle()

            // The insets are checked non-negative only after the TypedArray is recycled; the
            // checks read the copied Rect, not the array.
            val provider = SecurityProvider(11)
            Checks.checkNonNegative(insets.left)
            Checks.checkNonNegative(insets.top)
            Checks.checkNonNegative(insets.right)
            Checks.checkNonNegative(insets.bottom)
            return provider
        }

        // Returns a new Path holding one segment from (x1, y1) to (x2, y2) and no close.
        @JvmStatic
        fun linePath( x1: Float,
                      y1: Float,
                      x2: Float,
                      y2: Float): Path {
            val path = Path()
            path.moveTo(x1, y1)
            path.lineTo(x2, y2)

            return path
        }
    }
    private fun doNothing() {
    }
    private fun onResultReceived(
        i: Int,
        serializable: Serializable
    ) {
    }

    /**
     * Session changes are ignored, and hasSession reports false for any session, null included.
     */
    override fun onSessionChanged(session: Session?, flag: Boolean) {
    }

    override fun hasSession(session: Session?): Boolean {
        return false
    }

    /**
     * With variant 13, getInstance searches the installed providers in order; any other variant
     * asks for "BC" and throws NoSuchProviderException if it is not installed.
     */
    override fun getCertificateFactory(s: String): CertificateFactory =
        when (variant) {
            13 -> CertificateFactory.getInstance(s)
            else -> CertificateFactory.getInstance(s, "BC")
        }



    override fun createSignature(s: String): Signature =
        when (variant) {
            13 -> Signature.getInstance(s)
            else -> Signature.getInstance(s, "BC")
        }


    /**
     * Every name gets the same shared no-op logger, so anything logged through this factory is
     * discarded.
     */
    override fun getLogger(name: String): Logger =
        NopLogger.NOP_LOGGER


    override fun getMac(s: String): Mac =
        when (variant) {
            13 -> Mac.getInstance(s)
            else -> Mac.getInstance(s, "BC")
        }


    /**
     * Codes 6, 7 and 8 go to Log.e with the serializable as the throwable; every other code goes
     * to Log.d. An unlisted code, such as 9, logs an empty message at debug.
     */
    override fun onProfileResult(code: Int, serializable: Serializable?)
    {
        if (variant == 7) {
            // variant 7 does not log profile results
        } else {
            var message = ""
            when (code) {
                6 -> {
                    message = "RESULT_BASELINE_PROFILE_NOT_FOUND"
                }
                1 -> {
                    message = "RESULT_INSTALL_SUCCESS"
                }
                11 -> {
                    message = "RESULT_DELETE_SKIP_FILE_SUCCESS"
                }
                10 -> {
                    message = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                }
                8 -> {
                    message = "RESULT_PARSE_EXCEPTION"
                }
                4 -> {
                    message = "RESULT_NOT_WRITABLE"
                }
                5 -> {
                    message = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                }
                7 -> {
                    message = "RESULT_IO_EXCEPTION"
                }
                2 -> {
                    message = "RESULT_ALREADY_INSTALLED"
                }
                3 -> {
                    message = "RESULT_UNSUPPORTED_ART_VERSION"
                }
            }
            if (code != 6 && code != 7 && code != 8) {
                Log.d("ProfileInstaller", message)
                return
            }
           // A non-null serializable that is not a Throwable makes this cast throw
           // ClassCastException; null is logged with no stack trace.
           Log.e("ProfileInstaller",message,serializable as Throwable?)

        }
    }



    /**
     * Variant 7 writes nothing; every other variant logs the same fixed diagnostic tag at debug.
     */
    override fun logDiagnostic() {

        if (variant == 7) {
            // variant 7 does not log diagnostics
        } else {
            Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }
    }


    override fun getMessageDigest(s: String): MessageDigest =
        when (variant) {
            13 -> MessageDigest.getInstance(s)
            else -> MessageDigest.getInstance(s, "BC")
        }


    override fun getCipher(s: String): Cipher =
        when (variant) {
            13 -> Cipher.getInstance(s)
            else -> Cipher.getInstance(s, "BC")
        }

    /**
     * Variant 13 uses the platform's default SecureRandom; other variants request the "DEFAULT"
     * algorithm from "BC".
     */
    override fun getSecureRandom(): SecureRandom =
        when (variant) {
            13 -> SecureRandom()
            else -> SecureRandom.getInstance("DEFAULT", "BC")
        }


    override fun getAlgorithmParameters(s: String): AlgorithmParameters =
        when (variant) {
            13 -> AlgorithmParameters.getInstance(s)
            else -> AlgorithmParameters.getInstance(s, "BC")
        }


    override fun getSecretKeyFactory(s: String): SecretKeyFactory =
        when (variant) {
            13 -> SecretKeyFactory.getInstance(s)
            else -> SecretKeyFactory.getInstance(s, "BC")
        }

    override fun getKeyFactory(s: String): KeyFactory =
        when (variant) {
            13 -> KeyFactory.getInstance(s)
            else -> KeyFactory.getInstance(s, "BC")
        }
}
