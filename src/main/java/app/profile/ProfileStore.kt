package app.profile

import app.device.WgtProfile
import java.io.File
import java.time.Instant
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONObject
import profile.MultiModeHandler

/**
 * One distributor profile per TV, in [directory]/<DUID>/profile.json. Its PKCS#12 password is kept
 * sealed with the phone's key-store key.
 */
class ProfileStore(val directory: File) {
    val keys = Keys()

    class Keys {
        fun secretKey(): SecretKey = MultiModeHandler(14).getOrCreateKey()
    }

    /** The TV's profile, or null when there is none or its certificate has expired. */
    fun load(duid: String): WgtProfile? {
        val file = File(File(directory, duid), "profile.json")
        if (!isValidDuid(duid) || !file.isFile) return null
        val json = JSONObject(file.readText())
        val profile = WgtProfile(
            json.optString("duid"), json.optString("distributorP12"), json.optString("password"),
            json.optString("deviceProfile"), json.optString("privilegeLevel"),
            json.optString("distributorExpiresAt"), json.optString("issuedAt")
        )
        val expiresAt = runCatching { Instant.parse(profile.distributorExpiresAt) }.getOrNull()
        return profile.takeIf { expiresAt != null && expiresAt.isAfter(Instant.now()) }
    }

    /** Opens the sealed password: IV length (one byte), IV, AES-GCM ciphertext. */
    fun password(profile: WgtProfile): String {
        val sealed = Base64.getDecoder().decode(profile.password)
        val ivSize = sealed[0].toInt()
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, keys.secretKey(), GCMParameterSpec(128, sealed, 1, ivSize))
        return String(cipher.doFinal(sealed, 1 + ivSize, sealed.size - 1 - ivSize), Charsets.UTF_8)
    }

    companion object {
        @JvmStatic
        fun isValidDuid(duid: String): Boolean = Regex("^[A-Za-z0-9][A-Za-z0-9_-]{3,127}$").matches(duid)
    }
}
