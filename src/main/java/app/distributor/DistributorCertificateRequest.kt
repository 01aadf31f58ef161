/*
 * Requests a distributor certificate for one TV. After account sign-in completes, it generates an
 * RSA key pair and builds a signed PKCS#10 request that names the account email and the TV's DUID.
 * It posts this request to the distributor endpoints, then packs the returned certificate with its
 * matching bundled CA into a password-protected PKCS#12 store. The random store password is
 * encrypted with AES-GCM under the profile store's key and saved beside the Base64 store in
 * profile.json, in a directory named by the DUID. Progress is reported at 32, 38 and 42 before
 * control passes to HttpRequest.
 */
package app.distributor

import app.device.InstallResult
import app.net.postDistributorRequest
import app.oauth.awaitSignIn
import app.profile.ProfileStore
import app.security.SecurityProviders
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.StringWriter
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.time.Instant
import java.util.Base64
import javax.crypto.Cipher
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.ExtensionsGenerator
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.openssl.jcajce.JcaPEMWriter
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder
import org.json.JSONObject

/**
 * The call suspends while it waits for sign-in. Any failed require, error or certificate parse
 * throws out of the function, so profile.json is written only after every earlier step has
 * succeeded.
 */
suspend fun DistributorCertificateRequest(context: DistributorSession, duid: String, host: String): InstallResult {
    context.reportProgress("oauth", 32, "Ожидаем вход в Samsung Account")
    val auth = context.accountClient.awaitSignIn()
    context.reportProgress("certificate", 38, "Samsung выпускает сертификат")
    val distributorCa = context.appContext.assets.open("ca/distributor-ca.crt").use { input ->
        CertificateFactory.getInstance("X.509").generateCertificates(input)
            .map { it as X509Certificate }
    }
    SecurityProviders.ensureBouncyCastle()
    // Inputs are checked before any key is generated or request sent. A blank access token, user
    // id or email fails with IllegalArgumentException.
    require(ProfileStore.isValidDuid(duid)) { "Некорректный DUID телевизора." }
    require(!auth.accessToken.isBlank() && !auth.userId.isBlank() && !auth.email.isBlank()) {
        "Недостаточно данных Samsung Account."
    }
    // 24 random bytes encode to exactly 32 URL-safe characters without padding (192 bits / 6). The
    // same string protects both the key entry and the whole store.
    val passwordBytes = ByteArray(24)
    SecureRandom().nextBytes(passwordBytes)
    val password = Base64.getUrlEncoder().withoutPadding().encodeToString(passwordBytes)
    SecurityProviders.ensureBouncyCastle()
    val generator = KeyPairGenerator.getInstance("RSA")
    generator.initialize(2048, SecureRandom())
    val distributorKey = generator.generateKeyPair()
    // Escape characters that have a meaning inside an X.500 directory string
    val email = auth.email.replace("\\", "\\\\").replace(",", "\\,").replace("+", "\\+")
    val subject = X500Name("CN=TizenSDK,E=$email")
    val publicKeyInfo = SubjectPublicKeyInfo.getInstance(distributorKey.public.encoded)
    val extensions = ExtensionsGenerator()
    // The subject alternative name is marked non-critical and carries two URI names. The second
    // embeds the DUID and ties the requested certificate to this TV.
    extensions.addExtension(
        Extension.subjectAlternativeName,
        false,
        GeneralNames(
            arrayOf(
                GeneralName(GeneralName.uniformResourceIdentifier, "URN:tizen:packageid="),
                GeneralName(GeneralName.uniformResourceIdentifier, "URN:tizen:deviceid=$duid"),
            )
        ),
    )
    // PKCS#10 carries requested extensions inside the extensionRequest attribute. The request is
    // signed with the new private key so the issuer can verify possession of it.
    val requestBuilder = PKCS10CertificationRequestBuilder(subject, publicKeyInfo)
        .addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions.generate())
    val signer = JcaContentSignerBuilder("SHA256withRSA").build(distributorKey.private)
    val csr = requestBuilder.build(signer)
    val writer = StringWriter()
    JcaPEMWriter(writer).use { it.writeObject(csr) }
    val csrPem = writer.toString()
    val fields = mapOf(
        "platform" to "VD",
        "privilege_level" to "public",
        "developer_type" to "Individual",
    )
    // The first endpoint's response is kept only as UTF-8 text and stored as deviceProfile. The
    // second endpoint's bytes must parse as an X.509 certificate.
    val deviceProfile = String(
        postDistributorRequest("https://svdca.samsungqbe.com/apis/v1/distributors", csrPem, auth, fields),
        Charsets.UTF_8,
    )
    val certificateBytes =
        postDistributorRequest("https://svdca.samsungqbe.com/apis/v3/distributors", csrPem, auth, fields)
    val distributorCertificate = runCatching {
        CertificateFactory.getInstance("X.509")
            .generateCertificate(ByteArrayInputStream(certificateBytes)) as X509Certificate
    }.getOrElse {
        throw IllegalStateException("Samsung вернул сертификат неизвестного формата: " + it.message, it)
    }
    val distributorPrivateKey = distributorKey.private
    // The issuer is chosen by matching a bundled CA's subject to the issued certificate's issuer.
    // The chain is then stored leaf first, followed by that issuer.
    val issuer = distributorCa.firstOrNull { it.subjectX500Principal == distributorCertificate.issuerX500Principal }
        ?: error("Не найден промежуточный Samsung CA для ${distributorCertificate.issuerX500Principal.name}.")
    val keyStore = KeyStore.getInstance("PKCS12", "BC")
    // Loading with null creates an empty store, which must happen before setKeyEntry can be
    // called.
    keyStore.load(null, null)
    keyStore.setKeyEntry(
        "UserCertificate",
        distributorPrivateKey,
        password.toCharArray(),
        arrayOf(distributorCertificate, issuer),
    )
    val p12 = ByteArrayOutputStream().use { output ->
        keyStore.store(output, password.toCharArray())
        output.toByteArray()
    }
    val p12Base64 = Base64.getEncoder().encodeToString(p12)
    val distributorExpiresAt = distributorCertificate.notAfter.toInstant().toString()
    val issuedAt = Instant.now().toString()
    val profileStore = context.profileStore
    require(ProfileStore.isValidDuid(duid)) { "Телевизор вернул некорректный DUID." }
    val profileDir = File(profileStore.directory, duid)
    profileDir.mkdirs()
    val profile = JSONObject().put("duid", duid).put("distributorP12", p12Base64)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // No IV is supplied, so the cipher generates one and it is read back afterwards. With a
    // 12-byte IV, the 32-byte password becomes 48 bytes of ciphertext plus tag, for 61 sealed
    // bytes in total.
    cipher.init(Cipher.ENCRYPT_MODE, profileStore.keys.secretKey())
    val encryptedPassword = cipher.doFinal(password.toByteArray(Charsets.UTF_8))
    // Layout: IV length (one byte), IV, ciphertext
    val iv = cipher.iv
    val sealedPassword = ByteArray(iv.size + 1 + encryptedPassword.size)
    sealedPassword[0] = iv.size.toByte()
    System.arraycopy(iv, 0, sealedPassword, 1, iv.size)
    System.arraycopy(encryptedPassword, 0, sealedPassword, iv.size + 1, encryptedPassword.size)
    profile.put("password", Base64.getEncoder().encodeToString(sealedPassword))
        .put("deviceProfile", deviceProfile)
        .put("privilegeLevel", "Public")
        .put("distributorExpiresAt", distributorExpiresAt)
        .put("issuedAt", issuedAt)
    // writeText replaces any existing profile.json for the same DUID.
    File(profileDir, "profile.json").writeText(profile.toString())
    context.reportProgress("certificate", 42, "Сертификат сохранён в Android Keystore")
    return HttpRequest(context, host, resign = false)
}
