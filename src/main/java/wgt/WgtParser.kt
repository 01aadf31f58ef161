/*
 * Checks a widget archive and returns its metadata only if every check passes. loadVerified loads
 * all zip entries into memory through readEntries, then checks config.xml for fixed identifiers
 * and a three-part version. It then verifies the XML author signature over SignedInfo against a
 * pinned public key and compares each referenced file's SHA-512 digest. Finally it requires the
 * signed set to match every non-signature entry, so no file is left outside the signature.
 */
package wgt

import app.device.WgtInfo
import licensing.Licenses
import util.elementsByTag
import util.firstElement
import util.isSafePath
import util.isSignatureFile
import util.parseXml
import util.sha256
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLDecoder
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import org.apache.xml.security.c14n.Canonicalizer
import java.security.MessageDigest

object WgtParser {
    @JvmField
    val VERSION_PATTERN = Regex("^\\d+\\.\\d+\\.\\d+$")

    /**
     * now is copied unchanged into the result, and the last field is always null here.
     */
    fun loadVerified(file: File, now: String): WgtInfo {
        // Runs before any file access, so if it throws, nothing is read.
        Licenses.verify()

        // The upper bound is 100 MiB (104,857,600 bytes), and a missing or empty file is rejected
        // too.
        require(file.isFile && file.length() in 1L..104_857_600L) {
            "OblaLor WGT имеет недопустимый размер."
        }

        val e = readEntries(file)
        val configBytes = requireNotNull(e["config.xml"]) {
            "В OblaLor WGT отсутствует config.xml."
        }
        val config = parseXml(configBytes)
        val widget = config.documentElement
        val app = config.elementsByTag("application").firstOrNull()
            ?: throw IllegalArgumentException("В config.xml отсутствует tizen:application.")
        val widgetId = widget.getAttribute("id")
        val version = widget.getAttribute("version")
        val appId = app.getAttribute("id")
        val pkg = app.getAttribute("package")
        // A blank attribute becomes null rather than being kept as text.
        val requiredVersion = app.getAttribute("required_version").takeIf { it.isNotBlank() }

        require(
            widgetId == "https://yourdomain/OblaLor3" &&
                appId == "ZFU3sRefHz.OblaLor30" &&
                pkg == "ZFU3sRefHz"
        ) {
            "Выбранный WGT не является доверенной сборкой OblaLor."
        }
        require(VERSION_PATTERN.matches(version)) {
            "В OblaLor WGT указана некорректная версия приложения."
        }

        val signatureBytes = requireNotNull(e["author-signature.xml"]) {
            "OblaLor WGT не содержит оригинальную авторскую подпись."
        }
        val signature = parseXml(signatureBytes)
        val signedInfo = signature.firstElement("SignedInfo")
        val signatureMethod = signedInfo.firstElement("SignatureMethod").getAttribute("Algorithm")
        val canonicalMethod = signedInfo.firstElement("CanonicalizationMethod").getAttribute("Algorithm")

        require(
            signatureMethod == "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512" &&
                canonicalMethod == "http://www.w3.org/2001/10/xml-exc-c14n#"
        ) {
            "Авторская подпись OblaLor использует неподдерживаемый алгоритм."
        }

        val certificateValue = signature.elementsByTag("X509Certificate").firstOrNull()
            ?: throw IllegalArgumentException("XML-подпись OblaLor повреждена: X509Certificate.")
        // The MIME decoder tolerates line breaks that may wrap Base64 text inside XML.
        val certificate = CertificateFactory.getInstance("X.509")
            .generateCertificate(
                ByteArrayInputStream(Base64.getMimeDecoder().decode(certificateValue.textContent))
            ) as X509Certificate
        val certificateSha = certificate.encoded.sha256()
        val publicKeySha = certificate.publicKey.encoded.sha256()

        // Only the author's public key is pinned, not the certificate itself
        require(publicKeySha == "e3b6b61733f62c6f5107e5de6438b54029f248577503cf36d68aa51dfa62da7b") {
            "OblaLor WGT подписан неизвестным авторским сертификатом."
        }

        val canonical = ByteArrayOutputStream()
        // The verified bytes are the exclusive canonical form of the SignedInfo subtree alone, so
        // layout differences in the file do not change what is checked.
        Canonicalizer.getInstance("http://www.w3.org/2001/10/xml-exc-c14n#").canonicalizeSubtree(signedInfo, canonical)
        val signatureValid = Signature.getInstance("SHA512withRSA").run {
            initVerify(certificate.publicKey)
            update(canonical.toByteArray())
            verify(
                Base64.getMimeDecoder().decode(
                    signature.firstElement("SignatureValue").textContent
                )
            )
        }

        // The Reference digests checked below are trusted only because this signature over
        // SignedInfo covers them.
        require(signatureValid) {
            "Авторская подпись OblaLor повреждена."
        }

        // Every reference except the signature properties must point to a file in the package with a matching digest
        val signedFiles = mutableSetOf<String>()
        var includesSignatureProperties = false
        signedInfo.elementsByTag("Reference").forEach { reference ->
            val uri = reference.getAttribute("URI")
            val digestMethod = reference.firstElement("DigestMethod").getAttribute("Algorithm")
            require(digestMethod == "http://www.w3.org/2001/04/xmlenc#sha512") {
                "Авторская подпись OblaLor использует неподдерживаемый digest."
            }
            // This reference points inside the signature document rather than to a package file,
            // so it is only recorded and not digested.
            if (uri == "#prop") {
                includesSignatureProperties = true
                return@forEach
            }
            // The URI is percent-decoded before lookup, so css%20main.css matches the entry css
            // main.css, and URLDecoder also turns + into a space.
            val path = runCatching {
                URLDecoder.decode(uri, Charsets.UTF_8.name())
            }.getOrElse {
                throw IllegalArgumentException("Авторская подпись OblaLor содержит некорректный путь.")
            }
            // add returns false for a path that was already seen, so the same file cannot be
            // referenced twice.
            require(path.isSafePath() && signedFiles.add(path)) {
                "Авторская подпись OblaLor содержит небезопасную ссылку."
            }
            val content = requireNotNull(e[path]) {
                "В OblaLor WGT отсутствует подписанный файл $path."
            }
            // Rejecting signature files here keeps signedFiles a subset of contentFiles for the
            // final comparison.
            require(!path.isSignatureFile()) {
                "В OblaLor WGT отсутствует подписанный файл $path."
            }
            // Whitespace is stripped from the expected value because the plain encoder's output
            // never contains any.
            val expected = reference.firstElement("DigestValue").textContent.filterNot { it.isWhitespace() }
            val actual = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-512").digest(content))
            require(actual == expected) {
                "Файл $path в OblaLor WGT был изменён после подписи."
            }
        }
        require(includesSignatureProperties) {
            "Авторская подпись OblaLor неполная."
        }

        val contentFiles = e.keys.filterNot(String::isSignatureFile)
        // Every signed path exists and is not a signature file, so equal sizes plus containment
        // mean the sets are identical. For example, three content entries with only two referenced
        // give 3 versus 2, and the check fails.
        require(contentFiles.size == signedFiles.size && contentFiles.all(signedFiles::contains)) {
            "OblaLor WGT содержит неподписанные файлы."
        }

        // The hash and size cover the raw archive bytes, not the unpacked entries.
        val bytes = file.readBytes()
        return WgtInfo(
            file, widgetId, appId, pkg, version, requiredVersion, bytes.sha256(), bytes.size.toLong(),
            certificateSha, publicKeySha, now, null
        )
    }

    /**
     * Returns the file entries in zip order, keyed by their stored names, with directories left
     * out and all content held in memory.
     */
    fun readEntries(file: File): LinkedHashMap<String, ByteArray> {
        val result = LinkedHashMap<String, ByteArray>()
        ZipFile(file).use { zip ->
            val entries = zip.entries().toList()
            // This count includes directory entries, because it runs before they are filtered out.
            require(entries.size <= 2048) { "OblaLor WGT содержит слишком много файлов." }
            // Total unpacked size across all entries, to guard against zip bombs
            var total = 0L
            entries.filterNot(ZipEntry::isDirectory).forEach { entry ->
                require(entry.name.isSafePath() && !result.containsKey(entry.name)) {
                    "OblaLor WGT содержит небезопасный путь к файлу."
                }
                result[entry.name] = zip.getInputStream(entry).use { input ->
                    val output = ByteArrayOutputStream()
                    val buffer = ByteArray(16384)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        // The total counts bytes actually read rather than each entry's declared
                        // size, so a header that understates its size cannot get past the 200 MiB
                        // (209,715,200 bytes) cap.
                        total += read
                        require(total <= 209_715_200L) {
                            "Распакованный OblaLor WGT имеет недопустимо большой размер."
                        }
                        output.write(buffer, 0, read)
                    }
                    output.toByteArray()
                }
            }
        }
        return result
    }
}
