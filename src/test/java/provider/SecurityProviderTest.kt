/*
 * Checks that SecurityProvider(13) gets every listed kind of JCA object from a provider other than
 * Bouncy Castle, while SecurityProvider(12) gets each one from BC.
 */
package provider

import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import java.security.Provider
import java.security.Security

class SecurityProviderTest {
    @Test
    fun variant13UsesPlatformProvidersOthersBc() {
        // Added last, so the platform's providers come first for variant 13.
        if (Security.getProvider("BC") == null) Security.addProvider(BouncyCastleProvider())
        // Each getter creates one object through the SecurityProvider and returns the provider
        // that supplied it.
        val getters = listOf<(SecurityProvider) -> Provider>(
            { it.getMessageDigest("SHA-256").provider },
            { it.getMac("HmacSHA256").provider },
            { it.getCipher("AES/GCM/NoPadding").provider },
            { it.createSignature("SHA256withRSA").provider },
            { it.getKeyFactory("RSA").provider },
            { it.getSecretKeyFactory("PBKDF2WithHmacSHA256").provider },
            { it.getAlgorithmParameters("AES").provider },
            { it.getCertificateFactory("X.509").provider },
            { it.getSecureRandom().provider },
        )
        for (get in getters) {
            assertNotEquals("BC", get(SecurityProvider(13)).name)
            assertEquals("BC", get(SecurityProvider(12)).name)
        }
    }
}
