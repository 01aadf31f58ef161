/*
 * Unit tests for both ends of package handling: WgtParser.loadVerified, which must refuse any
 * archive that is not the trusted OblaLor build, and MultiModeHandler.signWgt, which must write a
 * distributor signature that standard XML-DSig checks accept. The refusal test builds small
 * archives with zip, ordered so that each gets one check further than the one before, and reads
 * each message through refusal. The signing test recomputes each file digest and verifies the
 * RSA-SHA512 signature over the canonical SignedInfo with the certificate embedded in
 * signature1.xml.
 */
package com.oblalor.tizeninstaller

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.security.Signature
import java.security.cert.CertificateFactory
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.xml.security.c14n.Canonicalizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import profile.MultiModeHandler
import signing.WgtSigner
import util.elementsByTag
import util.firstElement
import util.parseXml
import wgt.WgtParser

class PackageTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The application id ZFU3sRefHz.OblaLor30 and the three-part version 1.0.0 are what the parser
     * accepts; the bad cases are made by replacing text in this string.
     */
    private val config = """<widget xmlns="http://www.w3.org/ns/widgets" xmlns:tizen="http://tizen.org/ns/widgets" id="https://yourdomain/OblaLor3" version="1.0.0"><tizen:application id="ZFU3sRefHz.OblaLor30" package="ZFU3sRefHz"/></widget>"""
    /**
     * Only CERT is replaced, by the base64 DER of a certificate from the test keystore.
     */
    private val authorSignature = """<Signature xmlns="http://www.w3.org/2000/09/xmldsig#"><SignedInfo><CanonicalizationMethod Algorithm="http://www.w3.org/2001/10/xml-exc-c14n#"/><SignatureMethod Algorithm="http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"/></SignedInfo><SignatureValue>AA==</SignatureValue><KeyInfo><X509Data><X509Certificate>CERT</X509Certificate></X509Data></KeyInfo></Signature>"""

    /**
     * Writes each name/text pair as an entry, in the given order, into a fresh temporary file, so
     * names such as ../config.xml reach the parser unchanged.
     */
    private fun zip(vararg entries: Pair<String, String>): File = folder.newFile().also { file ->
        ZipOutputStream(file.outputStream()).use { zip ->
            entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
        }
    }

    /**
     * Fails the test unless loadVerified throws IllegalArgumentException, and returns that
     * exception's message for comparison.
     */
    private fun refusal(file: File) = assertThrows(IllegalArgumentException::class.java) { WgtParser.loadVerified(file, "test") }.message

    @Test
    fun loadVerifiedRefusesAllButTheTrustedBuild() {
        // newFile() is empty, and a zero-byte file is refused on its size.
        assertEquals("OblaLor WGT имеет недопустимый размер.", refusal(folder.newFile()))
        assertEquals("В OblaLor WGT отсутствует config.xml.", refusal(zip("index.html" to "x")))
        // Valid config content under a name with a parent-directory step is refused as an unsafe
        // path.
        assertEquals("OblaLor WGT содержит небезопасный путь к файлу.", refusal(zip("../config.xml" to config)))
        // The application id becomes ZFU3sRefHz.Other, which is not the trusted build.
        assertEquals("Выбранный WGT не является доверенной сборкой OblaLor.", refusal(zip("config.xml" to config.replace("OblaLor30", "Other"))))
        // A two-part version such as 1.0 is refused.
        assertEquals("В OblaLor WGT указана некорректная версия приложения.", refusal(zip("config.xml" to config.replace("1.0.0", "1.0"))))
        // Everything in config.xml passes, but author-signature.xml is absent.
        assertEquals("OblaLor WGT не содержит оригинальную авторскую подпись.", refusal(zip("config.xml" to config)))
        val keystore = testKeystore("pw")
        // testKeystore returns a base64 PKCS12 store. It is opened with the Bouncy Castle provider
        // and the same password to pull out the certificate under the alias UserCertificate.
        val store = java.security.KeyStore.getInstance("PKCS12", "BC").apply { load(ByteArrayInputStream(Base64.getDecoder().decode(keystore)), "pw".toCharArray()) }
        val certificate = Base64.getEncoder().encodeToString(store.getCertificate("UserCertificate").encoded)
        assertEquals(
            "OblaLor WGT подписан неизвестным авторским сертификатом.",
            refusal(zip("config.xml" to config, "author-signature.xml" to authorSignature.replace("CERT", certificate)))
        )
    }

    @Test
    fun signWgtWritesADistributorSignatureThatVerifies() {
        val wgt = testPackage(folder.root)
        val signed = File(folder.root, "signed.wgt")
        // Signs the generated package with the test keystore and its password, and writes the
        // result to signed.wgt.
        MultiModeHandler(16).signWgt(wgt.file, signed, testKeystore("pw"), "pw")
        val entries = ZipFile(signed).use { zip -> zip.entries().toList().associate { it.name to zip.getInputStream(it).readBytes() } }
        val signature = parseXml(entries.getValue("signature1.xml"))
        // The #prop reference points inside the signature, not at an archive entry, so only file
        // references are kept for the digest check.
        val references = signature.elementsByTag("Reference").filter { it.getAttribute("URI") != "#prop" }
        // Expected: exactly these three files, in this order, and not signature1.xml itself.
        assertEquals(listOf("author-signature.xml", "config.xml", "index.html"), references.map { it.getAttribute("URI") })
        for (reference in references) {
            val digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-512").digest(entries.getValue(reference.getAttribute("URI"))))
            // Whitespace is removed because the DigestValue text may be wrapped over several
            // lines.
            assertEquals(digest, reference.firstElement("DigestValue").textContent.filterNot { it.isWhitespace() })
        }
        // Must come before Canonicalizer.getInstance, because Apache Santuario has no
        // canonicalizers registered until the library is initialized.
        WgtSigner.ensureInitialized()
        val canonical = ByteArrayOutputStream()
        // Exclusive canonicalization of the SignedInfo subtree gives the bytes that the RSA
        // signature covers.
        Canonicalizer.getInstance("http://www.w3.org/2001/10/xml-exc-c14n#").canonicalizeSubtree(signature.firstElement("SignedInfo"), canonical)
        val certificate = CertificateFactory.getInstance("X.509").generateCertificate(
            ByteArrayInputStream(Base64.getMimeDecoder().decode(signature.elementsByTag("X509Certificate").first().textContent))
        )
        // Verifies the SignatureValue with the certificate's public key over the canonical
        // SignedInfo, using SHA-512 with RSA.
        assertTrue(Signature.getInstance("SHA512withRSA").run {
            initVerify(certificate.publicKey)
            update(canonical.toByteArray())
            verify(Base64.getMimeDecoder().decode(signature.firstElement("SignatureValue").textContent))
        })
    }
}
